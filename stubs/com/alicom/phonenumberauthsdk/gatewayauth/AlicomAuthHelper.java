// Stand-in for the phone-number sign-in SDK (AlicomAuthHelper). The operator sign-in service is not rebuilt
// here: init() only reports whether a mobile network is up, and every token request is refused.
package com.alicom.phonenumberauthsdk.gatewayauth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.alicom.phonenumberauthsdk.gatewayauth.model.InitResult;
import com.alicom.phonenumberauthsdk.gatewayauth.model.VendorConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class AlicomAuthHelper {
    private static final String TAG = "AlicomAuthHelper";
    private Context context;
    private TokenResultListener listener;

    private AlicomAuthHelper(Context context, TokenResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static AlicomAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new AlicomAuthHelper(context, listener);
    }

    public void setDebugMode(boolean debug) {
        Log.d(TAG, "setDebugMode " + debug);
    }

    public InitResult init() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return new InitResult(info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    public void getAuthToken(List<VendorConfig> configs) {
        String vendor = configs != null && !configs.isEmpty() ? configs.get(0).getVendorKey() : "none";
        try {
            JSONObject error = new JSONObject();
            error.put("resultCode", "-1");
            error.put("resultMsg", "本机号码认证服务在此不可用");
            JSONObject result = new JSONObject();
            result.put("vendorName", vendor);
            result.put("message", vendor + " 获得的手机授权码失败：" + error);
            Log.w(TAG, "getAuthToken refused: " + result);
            listener.onTokenFailed(result.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }
}
