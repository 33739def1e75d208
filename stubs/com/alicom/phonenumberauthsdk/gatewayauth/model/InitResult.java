// Stand-in for the phone-number sign-in SDK's init result. The sign-in service is not rebuilt here.
package com.alicom.phonenumberauthsdk.gatewayauth.model;

public class InitResult {
    private boolean can4GAuth;

    public InitResult(boolean can4GAuth) {
        this.can4GAuth = can4GAuth;
    }

    public boolean isCan4GAuth() {
        return can4GAuth;
    }
}
