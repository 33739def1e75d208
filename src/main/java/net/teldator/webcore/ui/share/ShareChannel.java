/*
 * Contract that each share channel implements, plus two sets of int constants. The content types
 * are used by the WeChat base class to choose a message object, and the channel ids are mapped by
 * ShareManager to implementations.
 */
package net.teldator.webcore.ui.share;

import android.app.Activity;
import android.support.annotation.Nullable;

public interface ShareChannel {
    int TYPE_WEB_PAGE = 0;
    int TYPE_TEXT = 1;
    int TYPE_IMAGE = 2;
    int TYPE_MUSIC = 3;
    int TYPE_VIDEO = 4;

    /**
     * Channel ids are the keys of ShareManager's cache. Each value from 0 to 5 maps to one
     * implementing class.
     */
    int CHANNEL_WECHAT_MOMENTS = 0;
    int CHANNEL_WECHAT_FRIEND = 1;
    int CHANNEL_QQ = 2;
    int CHANNEL_QZONE = 3;
    int CHANNEL_WEIBO = 4;
    int CHANNEL_SMS = 5;

    void shareImage(Activity activity, String imagePath,
               ShareManager.ShareResultListener listener);

    void shareWebpage(Activity activity, String thumbUrl, String title, String description, String url,
               ShareManager.ShareResultListener listener);

    void shareText(Activity activity, String text,
               ShareManager.ShareResultListener listener);

    void shareMusic(Activity activity, String thumbUrl, String title, String description, String url,
                ShareManager.ShareResultListener listener);

    void shareVideo(Activity activity, String thumbUrl, String title, String description, String url,
               @Nullable ShareManager.ShareResultListener listener);
}
