// Stand-in for the Weibo SDK's WbSdk. The Weibo app and service are not rebuilt here: install is only logged.
package com.sina.weibo.sdk;

import android.content.Context;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    public static void install(Context context, AuthInfo authInfo) {
        Log.d("WbSdk", "install appKey=" + authInfo.getAppKey());
    }
}
