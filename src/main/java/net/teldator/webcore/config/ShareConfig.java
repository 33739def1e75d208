/*
 * Holds app ids and keys for three share targets as a fluent builder. Each setter stores its
 * values and also registers this instance as the global config in Constants. So the last instance
 * any setter touched is the one getShareConfig returns.
 */
package net.teldator.webcore.config;

import net.teldator.webcore.Constants;

public class ShareConfig {

    private String mWechatAppId;

    private String mTencentAppId;

    private String mWeiboAppKey;

    private String mWeiboRedirectUrl;

    private String mWeiboScope;

    public ShareConfig() {
    }

    public ShareConfig setWechat(String appId) {
        this.mWechatAppId = appId;
        // Replacing the global config here means a fresh instance set up with only setQQ discards
        // ids set on an earlier instance.
        Constants.setShareConfig(this);
        return this;
    }

    public ShareConfig setQQ(String appId) {
        this.mTencentAppId = appId;
        Constants.setShareConfig(this);
        return this;
    }

    public ShareConfig setWeibo(String appKey, String redirectUrl, String scope) {
        this.mWeiboAppKey = appKey;
        this.mWeiboRedirectUrl = redirectUrl;
        this.mWeiboScope = scope;
        Constants.setShareConfig(this);
        return this;
    }

    public String getWechatAppId() {
        return mWechatAppId;
    }

    public String getTencentAppId() {
        return mTencentAppId;
    }

    public String getWeiboAppKey() {
        return mWeiboAppKey;
    }

    public String getWeiboRedirectUrl() {
        return mWeiboRedirectUrl;
    }

    public String getWeiboScope() {
        return mWeiboScope;
    }
}
