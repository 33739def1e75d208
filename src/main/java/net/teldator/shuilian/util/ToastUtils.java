/*
 * Shows short toasts through one shared Toast, so a new message replaces the text on screen
 * instead of stacking another toast.
 */
package net.teldator.shuilian.util;

import android.widget.Toast;

import net.teldator.shuilian.MyApp;

public class ToastUtils {

    protected static Toast toast;
    private static String oldMsg;
    private static long oneTime = 0;
    private static long twoTime = 0;

    /**
     *
     * @param msg 弹出Toast内容
     */
    public static void showToast(String msg) {
        MyApp me = MyApp.getApplication();
        if (toast == null) {
            toast = Toast.makeText(me, msg, Toast.LENGTH_SHORT);
            toast.show();
            oneTime = System.currentTimeMillis();
        } else {
            twoTime = System.currentTimeMillis();
            // Repeated text is shown again only if the clock has moved past the stored time. New
            // text is saved and replaces what is shown.
            if (msg.equals(oldMsg)) {
                if (twoTime - oneTime > 0) {
                    toast.show();
                }
            } else {
                oldMsg = msg;
                toast.setText(msg);
                toast.show();
            }
        }
        // On the first call twoTime is still 0, so that 0 is stored here as well.
        oneTime = twoTime;

    }

    /**
     * 传id
     * @param message id
     */
    public static void showToast(int message){
        showToast(MyApp.getApplication().getString(message));
    }

}
