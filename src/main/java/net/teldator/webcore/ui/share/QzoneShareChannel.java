/*
 * Qzone share channel built on BaseQQShare. Image shares go through shareToQQ, using the QQ
 * channel's local-image bundle with cflag 1 added. Web page shares go through shareToQzone, with
 * the thumbnail wrapped in a list. Music and video reuse the web page path, and text only shows a
 * toast.
 */
package net.teldator.webcore.ui.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import net.teldator.webcore.util.AppUtils;
import net.teldator.webcore.util.ToastUtils;
import net.teldator.webcore.util.Utils;

public class QzoneShareChannel extends BaseQQShare implements ShareChannel {

    public QzoneShareChannel(Context context) {
        super(context);
    }

    @Override
    public void shareImage(Activity activity, String imageLocalPath, ShareManager.ShareResultListener listener) {
        // A path that is not a file stops here with a toast, and the listener is not called.
        if (!Utils.isPathToFile(imageLocalPath)) {
            ToastUtils.show(activity, "分享图片到QQ空间时只能使用本地图片");
            return;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", imageLocalPath);
        params.putString("appName", AppUtils.getAppName(activity));
        // cflag is the only key that differs from the QQ channel's image bundle; the call still
        // goes to shareToQQ.
        params.putInt("cflag", 1);
        setShareResultListener(listener);
        // 分享到QQ空间
        getTencent(activity).shareToQQ(activity, params, getTencentUiListener());
    }

    @Override
    public void shareWebpage(Activity activity, String thumbUrl, String title, String description, String url,
                             ShareManager.ShareResultListener listener) {
        Bundle bundle = new Bundle();
        //分享内容的类型：图文
        bundle.putInt("req_type", 1);
        //分享的标题
        bundle.putString("title", title);
        //要分享的链接
        bundle.putString("targetUrl", url);
        //分享的摘要
        bundle.putString("summary", description);
        //分享的图片, 以ArrayList<String>的类型传入
        ArrayList<String> imageUrls = new ArrayList<>();
        // A null thumbUrl is still added, which gives a one-element list holding null.
        imageUrls.add(thumbUrl);
        bundle.putStringArrayList("imageUrl", imageUrls);
        setShareResultListener(listener);
        getTencent(activity).shareToQzone(activity, bundle, getTencentUiListener());
    }

    @Override
    public void shareText(Activity activity, String text, ShareManager.ShareResultListener listener) {
        ToastUtils.show(activity, "QQ空间不支持纯文字分享");
    }

    @Override
    public void shareMusic(Activity activity, String thumbUrl, String title, String description, String url,
                           ShareManager.ShareResultListener listener) {
        // Music is sent as a plain web page, so no audio address is passed.
        shareWebpage(activity, thumbUrl, title, description, url, listener);
    }

    @Override
    public void shareVideo(Activity activity, String thumbUrl, String title, String description, String url,
                           @Nullable ShareManager.ShareResultListener listener) {
        shareWebpage(activity, thumbUrl, title, description, url, listener);
    }
}
