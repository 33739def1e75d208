package net.teldator.webcore.ui;

import android.content.res.TypedArray;
import android.util.TypedValue;
import android.widget.TextView;

public class ThemeHelper {

    private static ThemeHelper sInstance;

    public static ThemeHelper getsInstance(){
        if(sInstance == null){
            sInstance = new ThemeHelper();
        }
        return sInstance;
    }

    // 主题换肤 修改字体大小
    public void changeTextSize(TextView tv, int attrId){
        int[] attrsArray = new int[] { attrId };
        TypedArray array = tv.getContext().obtainStyledAttributes(attrsArray);
        // Returns -1 when the current theme does not define attrId, and the size is then kept. The
        // value is already in pixels, which is why it is applied with COMPLEX_UNIT_PX.
        int textSize = array.getDimensionPixelSize(0, -1);
        array.recycle();
        if (textSize >= 0) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }


}
