// Stand-in for Alipay's EnvUtils. The payment service is not rebuilt here: the environment is only logged.
package com.alipay.sdk.app;

import android.util.Log;

public class EnvUtils {
    public enum EnvEnum { ONLINE, SANDBOX }

    public static void setEnv(EnvEnum env) {
        Log.d("EnvUtils", "setEnv " + env);
    }
}
