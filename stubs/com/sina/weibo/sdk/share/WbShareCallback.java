// Stand-in for the Weibo SDK's share callback. The Weibo app and service are not rebuilt here.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
