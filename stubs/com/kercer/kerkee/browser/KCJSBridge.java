// Stands in for the kerkee JS bridge: the web view's JavaScript interface (page -> native) and script evaluation (native -> page).
package com.kercer.kerkee.browser;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.kercer.kerkee.bridge.KCApiBridge;
import com.kercer.kerkee.bridge.type.KCJSCallback;
import com.kercer.kerkee.webview.KCWebView;

public class KCJSBridge {
    public static final String JS_INTERFACE_NAME = "KCJSBridge";
    private final KCWebView mWebView;

    public KCJSBridge(KCWebView webView) {
        mWebView = webView;
    }

    /** The page's call as JSON text: {"clz":"nativeFunc","method":"version","args":{"callbackId":"5"}}. */
    @JavascriptInterface
    public void onCallNative(final String json) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                KCApiBridge.callNative(mWebView, json);
            }
        });
    }

    public static void callbackJS(KCWebView webView, String callbackId, Object... args) {
        new KCJSCallback(callbackId).callbackToJS(webView, args);
    }

    public static void evaluateJS(final WebView webView, final String script) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
