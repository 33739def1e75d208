/*
 * QQ share channel. Each supported share builds a Bundle of Tencent SDK keys with a req_type,
 * stores the caller's listener and hands the bundle to shareToQQ along with the shared UI listener
 * from BaseQQShare. Images must be local file paths. Text sharing only shows a toast, and video
 * reuses the web page share.
 */
package net.teldator.webcore.ui.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import net.teldator.webcore.util.AppUtils;
import net.teldator.webcore.util.ToastUtils;
import net.teldator.webcore.util.Utils;

public class QQShareChannel extends BaseQQShare implements ShareChannel {

    QQShareChannel(Context context) {
        super(context);
    }


    @Override
    public void shareImage(Activity activity, String imageLocalPath, ShareManager.ShareResultListener listener) {
        Logger.d("shareImage, image path:" + imageLocalPath);
        // A path that is not a file stops here with a toast, before the listener is stored, so the
        // listener is never called.
        if (!Utils.isPathToFile(imageLocalPath)) {
            ToastUtils.show(activity, "QQ分享图片时只能使用本地图片");
            return;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 5); //纯图分享
        params.putString("imageLocalUrl", imageLocalPath);
        params.putString("appName", AppUtils.getAppName(activity));
        // Set before shareToQQ so that the SDK callbacks reach this call's listener and not one
        // from an earlier share.
        setShareResultListener(listener);
        getTencent(activity).shareToQQ(activity, params, getTencentUiListener());
    }


    @Override
    public void shareWebpage(Activity activity, String thumbUrl, String title, String description, String url,
                             ShareManager.ShareResultListener listener) {

        Logger.d("shareWebpage, thumb:%s, title:%s, description:%s, url:%s", thumbUrl, title, description, url);
        Bundle params = new Bundle();
        params.putInt("req_type", 1); //图文分享
        params.putString("targetUrl", url);
        params.putString("title", title);
        params.putString("imageUrl", thumbUrl);
        params.putString("summary", description);
        params.putString("appName", AppUtils.getAppName(activity));
        setShareResultListener(listener);
        getTencent(activity).shareToQQ(activity, params, getTencentUiListener());
    }


    @Override
    public void shareText(Activity activity, String text, ShareManager.ShareResultListener listener) {
        // No SDK call is made, and the listener is never called for text.
        Toast.makeText(activity, "QQ不支持纯文本分享", Toast.LENGTH_LONG).show();
    }


    @Override
    public void shareMusic(Activity activity, String thumbUrl, String title, String description, String url,
                           ShareManager.ShareResultListener listener) {

        Bundle params = new Bundle();
        params.putInt("req_type", 2); //音乐分享
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", url);
        params.putString("imageUrl", thumbUrl);
        // The same url is sent both as the click target and as the audio address.
        params.putString("audio_url", url);
        params.putString("appName", AppUtils.getAppName(activity));
        setShareResultListener(listener);
        getTencent(activity).shareToQQ(activity, params, getTencentUiListener());
    }


    @Override
    public void shareVideo(Activity activity, String thumbUrl, String title, String description, String url,
                           @Nullable ShareManager.ShareResultListener listener) {
        // Video is sent as a web page with the same fields, so it reaches the SDK with req_type 1.
        shareWebpage(activity, thumbUrl, title, description, url, listener);
    }
}
