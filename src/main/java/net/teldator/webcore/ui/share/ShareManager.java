/*
 * Entry point for sharing. Each public share method looks up the channel for the given id,
 * creating and caching it on first use, and passes the call on unchanged. Channels are built with
 * the application context and kept for as long as the manager lives, so per-channel state such as
 * the QQ SDK instance is reused across shares. handleWeiboShareResult works only after a Weibo
 * share has created that channel.
 */
package net.teldator.webcore.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.SparseArray;

public class ShareManager {
    private Context mContext;

    /**
     * Cache keyed by channel id, holding at most one instance per id.
     */
    private SparseArray<ShareChannel> channelContainer = new SparseArray<>();

    public interface ShareResultListener {
        void onShareResult(boolean isSuccess, String message);
    }

    public ShareManager(Context context) {
        // Channels get this application context, not the activity passed to each share call.
        mContext = context.getApplicationContext();
    }

    public void shareImage(int channelType, Activity activity, String imagePath,
                           @Nullable ShareResultListener listener) {
        getShareChannel(channelType).shareImage(activity, imagePath, listener);
    }

    public void shareWebPage(int channelType, Activity activity, String thumbUrl, String title, String description,
                             String url, ShareResultListener listener) {
        getShareChannel(channelType).shareWebpage(activity, thumbUrl, title, description, url, listener);
    }

    public void shareText(int channelType, Activity activity, String text, ShareResultListener listener) {
        getShareChannel(channelType).shareText(activity, text, listener);
    }

    public void shareMusic(int channelType, Activity activity, String thumbUrl, String title, String description,
                           String url, ShareResultListener listener) {
        getShareChannel(channelType).shareMusic(activity, thumbUrl, title, description, url, listener);
    }

    public void shareVideo(int channelType, Activity activity, String thumbUrl, String title, String description,
                           String url, ShareResultListener listener) {
        getShareChannel(channelType).shareVideo(activity, thumbUrl, title, description, url, listener);
    }

    private ShareChannel getShareChannel(int channelType) {
        // An unknown id is never cached, because createChannel throws before put is reached.
        ShareChannel channel = channelContainer.get(channelType);
        if (channel != null) {
            return channel;
        }
        channel = createChannel(channelType);
        channelContainer.put(channelType, channel);
        return channel;
    }

    private ShareChannel createChannel(int channelType) {
        ShareChannel channel;
        // Any value without a case here throws IllegalArgumentException, so callers must pass one
        // of the six handled constants.
        switch (channelType) {
            case ShareChannel.CHANNEL_WECHAT_MOMENTS:
                channel = new WeChatMomentChannel(mContext);
                break;
            case ShareChannel.CHANNEL_WECHAT_FRIEND:
                channel = new WeChatFriendChannel(mContext);
                break;
            case ShareChannel.CHANNEL_QQ:
                channel = new QQShareChannel(mContext);
                break;
            case ShareChannel.CHANNEL_QZONE:
                channel = new QzoneShareChannel(mContext);
                break;
            case ShareChannel.CHANNEL_WEIBO:
                channel = new WeiboShare(mContext);
                break;
            case ShareChannel.CHANNEL_SMS:
                // The SMS channel is the only one built without a context.
                channel = new SmsShareChannel();
                break;
            default:
                throw new IllegalArgumentException("Wrong channel type! " + channelType);
        }
        return channel;
    }

    public boolean handleWeiboShareResult(Intent intent) {
        // The cast holds because createChannel only ever stores a WeiboShare under CHANNEL_WEIBO.
        WeiboShare weiboShare = (WeiboShare) channelContainer.get(ShareChannel.CHANNEL_WEIBO);
        // Returns false when no Weibo share has gone through this manager yet.
        if (weiboShare != null) {
            return weiboShare.handleShareResult(intent);
        }
        return false;
    }

}
