/*
 * WeChat chat channel. Every method forwards to loadThumbToShare with session true, so each share
 * goes to a WeChat conversation and not to Moments. Arguments fill the fixed slot order thumb,
 * title, desc, url, and the slots a type does not use are null.
 */
package net.teldator.webcore.ui.share;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

public class WeChatFriendChannel extends BaseWechatShare implements ShareChannel {
    public WeChatFriendChannel(Context context) {
        super(context);
    }

    @Override
    public void shareImage(Activity activity, String imagePath, ShareManager.ShareResultListener listener) {
        // The image path goes in the url slot, which the base class downloads as the full image.
        loadThumbToShare(TYPE_IMAGE, true, activity, null, null, null, imagePath, listener);
    }

    @Override
    public void shareWebpage(Activity activity, String thumbUrl, String title, String description, String url,
                             ShareManager.ShareResultListener listener) {
        loadThumbToShare(TYPE_WEB_PAGE, true, activity, thumbUrl, title, description, url, listener);
    }

    @Override
    public void shareText(Activity activity, String text, ShareManager.ShareResultListener listener) {
        // The text goes in the title slot, which the base class uses as the message text.
        loadThumbToShare(TYPE_TEXT, true, activity, null, text, null, null, listener);
    }

    @Override
    public void shareMusic(Activity activity, String thumbUrl, String title, String description, String url,
                           ShareManager.ShareResultListener listener) {
        // The url becomes the music address of the WXMusicObject.
        loadThumbToShare(TYPE_MUSIC, true, activity, thumbUrl, title, description, url, listener);
    }

    @Override
    public void shareVideo(Activity activity, String thumbUrl, String title, String description, String url,
                           @Nullable ShareManager.ShareResultListener listener) {
        loadThumbToShare(TYPE_VIDEO, true, activity, thumbUrl, title, description, url, listener);
    }
}
