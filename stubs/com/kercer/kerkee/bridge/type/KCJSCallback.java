// Stands in for the kerkee JS bridge: a page's callback, called as ApiBridge.onCallback(id, args...) in the web view.
package com.kercer.kerkee.bridge.type;

import android.util.Log;

import com.kercer.kerkee.browser.KCJSBridge;
import com.kercer.kerkee.webview.KCWebView;

import org.json.JSONObject;

public class KCJSCallback {
    private final String mCallbackId;

    public KCJSCallback(String callbackId) {
        mCallbackId = callbackId;
    }

    public String getCallbackId() {
        return mCallbackId;
    }

    public void callbackToJS(KCWebView webView, Object... args) {
        if (webView == null || mCallbackId == null) {
            Log.w("KCJSCallback", "callback dropped: " + mCallbackId);
            return;
        }
        StringBuilder js = new StringBuilder("ApiBridge.onCallback(");
        js.append(mCallbackId.matches("\\d+") ? mCallbackId : JSONObject.quote(mCallbackId));
        if (args != null) {
            for (Object arg : args) {
                js.append(", ").append(toJson(arg));
            }
        }
        KCJSBridge.evaluateJS(webView, js.append(");").toString());
    }

    private static String toJson(Object arg) {
        if (arg == null) return "null";
        Object wrapped = JSONObject.wrap(arg);
        if (wrapped == null || wrapped instanceof String || wrapped instanceof Character) return JSONObject.quote(arg.toString());
        return wrapped.toString();
    }
}
