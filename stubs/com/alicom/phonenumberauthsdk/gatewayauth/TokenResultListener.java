// Stand-in for the phone-number sign-in SDK's token listener. The sign-in service is not rebuilt here.
package com.alicom.phonenumberauthsdk.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
