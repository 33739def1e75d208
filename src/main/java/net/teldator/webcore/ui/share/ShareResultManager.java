/*
 * Process-wide, lazily created holder for the pending WeChat share listener. BaseWechatShare
 * stores the listener when a share starts and removes it when the activity is destroyed.
 * getWechatShareResultListener hands it out once and removes it.
 */
package net.teldator.webcore.ui.share;

import android.support.annotation.Nullable;

import java.util.HashMap;

public class ShareResultManager {
    private static final String KEY_WECHAT = "wechat";

    private static ShareResultManager sInstance;

    public static ShareResultManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShareResultManager();
        }
        return sInstance;
    }

    private HashMap<String, ShareManager.ShareResultListener> mResultListenerMap = new HashMap<>();

    public void setWechatShareResultListener(ShareManager.ShareResultListener listener) {
        // Null is ignored, so an earlier listener remains stored.
        if (listener != null) {
            mResultListenerMap.put(KEY_WECHAT, listener);
        }
    }

    /**
     * 执行后会移除WechatShareResultListener
     *
     * @return WechatShareResultListener
     */
    @Nullable
    public ShareManager.ShareResultListener getWechatShareResultListener() {
        ShareManager.ShareResultListener listener = mResultListenerMap.get(KEY_WECHAT);
        if (listener != null) {
            mResultListenerMap.remove(KEY_WECHAT);
        }
        return listener;
    }

    /**
     * Does nothing when no listener is stored.
     */
    public void removeWechatResultListener() {
        mResultListenerMap.remove(KEY_WECHAT);
    }
}
