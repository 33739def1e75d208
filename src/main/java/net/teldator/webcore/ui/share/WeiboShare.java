/*
 * Shares images, webpages, text and local videos through the Weibo SDK and relays the SDK's result
 * to a caller-supplied listener. Image and webpage shares first download a bitmap scaled to a size
 * cap, and only on success build a WeiboMultiMessage, store the listener and hand the message to a
 * lazily built WbShareHandler. The handler and the last listener are shared state:
 * handleShareResult must later be called with the result intent so that doResultIntent can report
 * success, cancel or failure to that listener.
 */
package net.teldator.webcore.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.orhanobut.logger.Logger;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.io.File;

import net.teldator.webcore.Constants;
import net.teldator.webcore.util.ImageUtil;
import net.teldator.webcore.util.ToastUtils;

public class WeiboShare implements ShareChannel {
    /**
     * Upper bound for both width and height of webpage and music thumbnails, passed to the image
     * download.
     */
    private static final int THUMB_IMAGE_MAX_SIZE = 600;
    /**
     * Upper bound for both width and height of a shared image; it is larger than the thumbnail
     * cap.
     */
    private static final int SHARE_IMAGE_MAX_SIZE = 700;

    /**
     * Built on first share and rebuilt whenever a different activity is used; null until some
     * share reaches the SDK.
     */
    private WbShareHandler mShareHandler;
    private Activity mShareActivity;
    /**
     * Only the application context is kept; the download-failure and result toasts use it.
     */
    private Context mContext;
    /**
     * Holds only the most recent share's listener, so a newer share replaces the target of an
     * earlier pending result.
     */
    private ShareManager.ShareResultListener mShareResultListener;

    public WeiboShare(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void shareImage(final Activity activity, String imageUrl, final ShareManager.ShareResultListener shareResultListener) {
        // The share proceeds only after the download succeeds; on failure only a toast is shown,
        // the listener is neither stored nor called and no handler is built.
        ImageUtil.downloadImageAsBitmap(activity, imageUrl, SHARE_IMAGE_MAX_SIZE, SHARE_IMAGE_MAX_SIZE, new ImageUtil.ImageDownloadListener() {
            @Override
            public void onDownloadSucceed(Bitmap bitmap) {
                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(bitmap);

                WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
                weiboMultiMessage.imageObject = imageObject;

                // The listener is stored right before sending so handleShareResult reports to the
                // caller of this share.
                setShareResultListener(shareResultListener);
                getShareHandler(activity).shareMessage(weiboMultiMessage, false);
            }

            @Override
            public void onDownloadFailed() {
                ToastUtils.show(mContext, "图片下载失败");
            }
        });
    }

    private void setShareResultListener(ShareManager.ShareResultListener shareResultListener) {
        mShareResultListener = shareResultListener;
    }

    public ShareManager.ShareResultListener getShareResultListener() {
        return mShareResultListener;
    }

    /**
     * Lazily installs the SDK with the configured app key, redirect URL and scope. The handler is
     * bound to the activity passed, and is built again when a later call passes another activity.
     */
    private WbShareHandler getShareHandler(Activity activity) {
        // The activity check is by reference, so a new instance of the same activity class also
        // triggers a fresh install and handler.
        if (mShareHandler == null || mShareActivity != activity) {
            mShareActivity = activity;
            WbSdk.install(activity, new AuthInfo(activity, Constants.getShareConfig().getWeiboAppKey(),
                    Constants.getShareConfig().getWeiboRedirectUrl(),
                    Constants.getShareConfig().getWeiboScope()));
            mShareHandler = new WbShareHandler(activity);
            // registerApp is called once per new handler, before it is returned for shareMessage.
            mShareHandler.registerApp();

            Logger.w("create WbShareHandler");
        }
        return mShareHandler;
    }

    @Override
    public void shareWebpage(final Activity activity, String thumbUrl, final String title,
                             final String description, final String url, final ShareManager.ShareResultListener shareResultListener) {
        Logger.d("shareWebpage, titile:%s, url:%s", title, url);
        ImageUtil.downloadImageAsBitmap(activity, thumbUrl, THUMB_IMAGE_MAX_SIZE, THUMB_IMAGE_MAX_SIZE, new ImageUtil.ImageDownloadListener() {
            @Override
            public void onDownloadSucceed(Bitmap bitmap) {
                WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();

                WebpageObject webpageObject = new WebpageObject();
                webpageObject.title = title;
                // The bitmap is already limited to 600 by 600 by the download call above.
                webpageObject.setThumbImage(bitmap);
                webpageObject.description = description;
                webpageObject.actionUrl = url;

                weiboMultiMessage.mediaObject = webpageObject;

                setShareResultListener(shareResultListener);
                getShareHandler(activity).shareMessage(weiboMultiMessage, false);
            }

            @Override
            public void onDownloadFailed() {
                ToastUtils.show(mContext, "缩略图下载失败");
            }
        });
    }

    @Override
    public void shareText(Activity activity, String shareText,
                          ShareManager.ShareResultListener shareResultListener) {
        // Text shares need no download, so the message is sent synchronously on this call.
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();

        TextObject textObject = new TextObject();
        textObject.text = shareText;

        weiboMultiMessage.textObject = textObject;

        setShareResultListener(shareResultListener);
        getShareHandler(activity).shareMessage(weiboMultiMessage, false);
    }

    @Override
    public void shareMusic(Activity activity, String thumbUrl, String title, String description,
                           String url, ShareManager.ShareResultListener shareResultListener) {
        // Music has no Weibo-specific object here; it is shared as a webpage with the same
        // thumbnail, title, description and url.
        shareWebpage(activity, thumbUrl, title, description, url, shareResultListener);
    }

    @Override
    public void shareVideo(final Activity activity, String thumbUrl, String title,
                           String description, String videoPath, @Nullable ShareManager.ShareResultListener shareResultListener) {
        Logger.d("shareVideo, thumbUrl:%s, title:%s, description:%s, videoPath:%s", thumbUrl, title, description, videoPath);
        File videoFile = new File(videoPath);
        // Only an existing regular local file passes; a remote url or missing path ends here with
        // a toast, and the listener is never stored or called.
        if (!videoFile.isFile()) {
            Logger.e("videoPath is not a File.");
            ToastUtils.show(activity, "分享视频到微博时，只能使用本地视频");
            return;
        }

        TextObject textObject = new TextObject();
        textObject.text = title;
        // The title becomes the post text and the description rides along on the same text object.
        textObject.description = description;

        VideoSourceObject videoSourceObject = new VideoSourceObject();
        // The SDK receives a file Uri built from the checked local file.
        videoSourceObject.videoPath = Uri.fromFile(videoFile);

        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        weiboMultiMessage.videoSourceObject = videoSourceObject;
        weiboMultiMessage.textObject = textObject;

        setShareResultListener(shareResultListener);
        getShareHandler(activity).shareMessage(weiboMultiMessage, false);
    }

    /**
     * Returns true only when both a handler and a listener exist, that is after a share has been
     * sent; then the intent goes to the SDK, which calls exactly one of the three callbacks.
     * Otherwise returns false without touching the intent.
     */
    boolean handleShareResult(Intent intent) {
        if (mShareHandler != null && mShareResultListener != null) {
            mShareHandler.doResultIntent(intent, new WbShareCallback() {
                @Override
                public void onWbShareSuccess() {
                    ToastUtils.show(mContext, "分享成功");
                    // Success is the only case reported as true; cancel and failure both pass
                    // false with a matching message.
                    mShareResultListener.onShareResult(true, "分享成功");
                }

                @Override
                public void onWbShareCancel() {
                    ToastUtils.show(mContext, "分享取消");
                    mShareResultListener.onShareResult(false, "分享取消");
                }

                @Override
                public void onWbShareFail() {
                    ToastUtils.show(mContext, "分享失败");
                    mShareResultListener.onShareResult(false, "分享失败");
                }
            });

            return true;
        }
        return false;
    }
}
