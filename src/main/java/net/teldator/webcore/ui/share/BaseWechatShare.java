/*
 * Sends WeChat share requests through the WeChat open SDK after loading any image they need.
 * loadThumbToShare binds to the activity's lifecycle and stores the caller's listener in the
 * ShareResultManager singleton. It then downloads the full image for image shares, skips
 * downloading for text, or downloads a 300 px thumbnail for other types, and after that calls
 * share. share checks that WeChat is installed and supports the chosen scene, builds a
 * WXMediaMessage for the type and sends it through a lazily created, registered IWXAPI. The stored
 * listener is removed when the activity is destroyed.
 */
package net.teldator.webcore.ui.share;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.teldator.webcore.Constants;
import net.teldator.webcore.R;
import net.teldator.webcore.util.ImageUtil;
import net.teldator.webcore.util.ToastUtils;

public class BaseWechatShare implements LifecycleObserver {
    /**
     * Bound for both width and height when downloading thumbnails, in pixels.
     */
    private static final int THUMB_IMAGE_SIZE = 300;
    /**
     * Default bound for full-size image downloads. It is copied into mImageMaxWidth and used for
     * both dimensions.
     */
    private static final int SHARE_IMAGE_MAX_WIDTH = 1200;

    private IWXAPI mIWxApi;
    private Context mContext;
    private int mImageMaxWidth = SHARE_IMAGE_MAX_WIDTH;

    BaseWechatShare(Context context) {
        // Keeps the application context, so this object, which ShareManager caches, does not hold
        // the calling activity.
        mContext = context.getApplicationContext();
    }

    /**
     * 分享类型
     * 文字：WXTextObject
     * 图片：WXImageObject
     * 链接：WXWebpageObject
     * 音乐：WXMusicObject
     * 视频：WXVideoObject
     *
     * @param shareScene 分享场景,微信好友=true，朋友圈=false
     * @param title      分享标题
     * @param thumbUrl   缩略图地址
     * @param desc       分享描述
     * @param webUrl     用户点击分享的消息后要去访问的链接，图片分享时为图片地址
     */
    protected void loadThumbToShare(final int type, final boolean shareScene, final Activity activity,
                                    final String thumbUrl, final String title, final String desc, final String webUrl,
                                    final ShareManager.ShareResultListener listener) {
        // Throws if the activity is not a LifecycleOwner, before any listener is stored or any
        // download starts.
        attachActivityLifecycle(activity);
        // The manager ignores a null listener, so an earlier stored listener stays in place.
        ShareResultManager.getInstance().setWechatShareResultListener(listener);
        if (type == ShareChannel.TYPE_IMAGE) {
            Logger.d("图片分享,下载大图，type:%s, url:%s", type, webUrl);
            // For image shares webUrl is the image address. The downloaded bitmap goes in as
            // bigImage, while thumb, title, desc and url stay null.
            ImageUtil.downloadImageAsBitmap(activity, webUrl, mImageMaxWidth, mImageMaxWidth, new ImageUtil.ImageDownloadListener() {
                @Override
                public void onDownloadSucceed(Bitmap bitmap) {
                    share(type, shareScene, null, null, null, null, bitmap);
                }

                @Override
                public void onDownloadFailed() {
                    // On failure only a toast is shown. The stored listener is not called and
                    // stays stored.
                    ToastUtils.show(mContext, "图片下载失败");
                }
            });
        } else if (type == ShareChannel.TYPE_TEXT) {
            Logger.d("文字分享，type:%s, title:%s", type, title);
            // Text travels in the title slot and nothing is downloaded.
            share(type, shareScene, null, title, null, null, null);
        } else {
            Logger.d("其它类型，都需要下载缩略图, type:%s, thumbUrl:%s, title:%s, description:%s, url:%s", type, thumbUrl, title, desc, webUrl);
            // Music, video and web page shares need a thumbnail, downloaded within 300x300.
            ImageUtil.downloadImageAsBitmap(activity, thumbUrl, THUMB_IMAGE_SIZE, THUMB_IMAGE_SIZE, new ImageUtil.ImageDownloadListener() {
                @Override
                public void onDownloadSucceed(Bitmap bitmap) {
                    share(type, shareScene, bitmap, title, desc, webUrl, null);
                }

                @Override
                public void onDownloadFailed() {
                    ToastUtils.show(mContext, "缩略图下载失败");
                }
            });
        }
    }

    /**
     * 分享类型
     * 文字：WXTextObject
     * 图片：WXImageObject
     * 链接：WXWebpageObject
     * 音乐：WXMusicObject
     * 视频：WXVideoObject
     *
     * @param session  分享场景,微信好友=true，朋友圈=false
     * @param title    分享标题
     * @param thumb    缩略图
     * @param desc     分享描述
     * @param url      用户点击分享的消息后要去访问的链接
     * @param bigImage 大图
     */
    private void share(int type, boolean session, Bitmap thumb, String title, String desc, String url, Bitmap bigImage) {
        Logger.d("type:%s, session:%s, thumbUrl:%s, title:%s, description:%s, url:%s", type, session, thumb, title, desc, url);
        // Both checks return before anything is sent, showing only a toast; the listener is not
        // notified.
        if (!getWXApi().isWXAppInstalled()) {
            Toast.makeText(mContext, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // Moments (session false) needs the installed WeChat app to report an API level of at
        // least Build.TIMELINE_SUPPORTED_SDK_INT.
        if (!session && getWXApi().getWXAppSupportAPI() < Build.TIMELINE_SUPPORTED_SDK_INT) {
            Toast.makeText(mContext, R.string.wc_wechat_do_not_support_moments, Toast.LENGTH_LONG).show();
            return;
        }
        WXMediaMessage msg = new WXMediaMessage();
        // Prefix for the request's transaction id. For a type with no case below it stays empty
        // and msg gets no media object.
        String transaction = "";

        switch (type) {
            case ShareChannel.TYPE_MUSIC:
                transaction = "music";
                WXMusicObject music = new WXMusicObject();
                music.musicUrl = url;
                msg.mediaObject = music;
                msg.title = title;
                msg.description = desc;
                msg.thumbData = ImageUtil.createWeChatShareThumbData(thumb);
                break;
            case ShareChannel.TYPE_VIDEO:
                transaction = "video";
                WXVideoObject video = new WXVideoObject();
                video.videoUrl = url;
                msg.mediaObject = video;
                msg.title = title;
                msg.description = desc;
                msg.thumbData = ImageUtil.createWeChatShareThumbData(thumb);
                break;
            case ShareChannel.TYPE_IMAGE:
                transaction = "img";
                // 初始化一个WXImageObject对象
                WXImageObject imgObj = new WXImageObject(bigImage);
                msg.mediaObject = imgObj;
                // The thumbnail is made from the same full image.
                msg.thumbData = ImageUtil.createWeChatShareThumbData(bigImage);
                break;
            case ShareChannel.TYPE_TEXT:
                transaction = "text";
                WXTextObject textObj = new WXTextObject(title);
                msg.mediaObject = textObj;
                // For text the description is also set to the text.
                msg.description = title;
                break;
            case ShareChannel.TYPE_WEB_PAGE:
                transaction = "webpage";
                WXWebpageObject webpage = new WXWebpageObject(url);
                msg.mediaObject = webpage;
                msg.title = title;
                msg.description = desc;
                msg.thumbData = ImageUtil.createWeChatShareThumbData(thumb);
                break;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // For example, "music" at currentTimeMillis 1700000000000 gives "music1700000000000".
        req.transaction = buildTransaction(transaction);
        req.message = msg;
        // true sends to a chat (WXSceneSession); false sends to Moments (WXSceneTimeline).
        req.scene = session ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        getWXApi().sendReq(req);
    }

    private String buildTransaction(final String type) {
        // share always passes a non-null prefix, so the result is the prefix followed by the
        // current time in milliseconds.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private IWXAPI getWXApi() {
        // On first use the API is created and registered with the configured WeChat app id; after
        // that it is reused.
        if (mIWxApi == null) {
            mIWxApi = WXAPIFactory.createWXAPI(mContext, Constants.getShareConfig().getWechatAppId(), true);
            mIWxApi.registerApp(Constants.getShareConfig().getWechatAppId());
        }
        return mIWxApi;
    }

    private void attachActivityLifecycle(Activity activity) {
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(this);
        } else {
            Logger.e("activity需要实现LifecycleOwner接口");
            throw new RuntimeException("发起微信分享的Activity需要实现LifecycleOwner接口");
        }
    }

    /**
     * Drops the stored WeChat listener when the observed activity is destroyed, so the listener
     * does not outlive the activity that started the share.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        Logger.d("OnLifecycleEvent, onDestroy");
        ShareResultManager.getInstance().removeWechatResultListener();
    }

}
