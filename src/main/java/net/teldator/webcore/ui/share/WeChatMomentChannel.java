/*
 * Adapts each sharing call of the common channel interface to the single thumbnail-loading share
 * routine inherited from BaseWechatShare, fixing the share type per method and always passing
 * false as the second argument. Arguments a type doesn't use are passed as null. An image's path
 * goes in the last content slot, where the other types put their url, and plain text goes in the
 * title slot.
 */
package net.teldator.webcore.ui.share;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

public class WeChatMomentChannel extends BaseWechatShare implements ShareChannel {

    /**
     * Package-private, so only code in this package can create the channel; the context goes
     * straight to the base class.
     */
    WeChatMomentChannel(Context context) {
        super(context);
    }

    // The first argument of loadThumbToShare is the share type:
    // 0 webpage, 1 text, 2 image, 3 music, 4 video.

    @Override
    public void shareImage(Activity activity, String imagePath,
                           ShareManager.ShareResultListener shareResultListener) {
        // The local image path travels in the url position; thumbnail, title and description are
        // null.
        loadThumbToShare(TYPE_IMAGE, false, activity, null, null, null, imagePath, shareResultListener);
    }

    @Override
    public void shareWebpage(Activity activity, String thumbUrl, String title, String description,
                             String url, ShareManager.ShareResultListener shareResultListener) {
        loadThumbToShare(TYPE_WEB_PAGE, false, activity, thumbUrl, title, description, url, shareResultListener);
    }

    @Override
    public void shareText(Activity activity, String text, ShareManager.ShareResultListener shareResultListener) {
        // The text is carried in the title position and every other content slot is null.
        loadThumbToShare(TYPE_TEXT, false, activity, null, text, null, null, shareResultListener);
    }

    @Override
    public void shareMusic(Activity activity, String thumbUrl, String title, String description,
                           String url, ShareManager.ShareResultListener shareResultListener) {
        loadThumbToShare(TYPE_MUSIC, false, activity, thumbUrl, title, description, url, shareResultListener);
    }

    @Override
    public void shareVideo(Activity activity, String thumbUrl, String title, String description,
                           String url, @Nullable ShareManager.ShareResultListener shareResultListener) {
        loadThumbToShare(TYPE_VIDEO, false, activity, thumbUrl, title, description, url, shareResultListener);
    }

}
