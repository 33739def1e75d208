// Stands in for the kerkee JS bridge's web view: JavaScript on, the bridge interface added, loads carry the global headers.
package com.kercer.kerkee.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.kercer.kerkee.bridge.xhr.KCXMLHttpRequestManager;
import com.kercer.kerkee.browser.KCJSBridge;

import java.util.Map;

public class KCWebView extends WebView {
    private KCJSBridge mBridgeEntry;

    public KCWebView(Context context) {
        super(context);
        init();
    }

    public KCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        mBridgeEntry = new KCJSBridge(this);
        addJavascriptInterface(mBridgeEntry, KCJSBridge.JS_INTERFACE_NAME);
        setWebViewClient(new KCWebViewClient());
        setWebChromeClient(new KCWebChromeClient());
    }

    /** The object the page calls as window.KCJSBridge.onCallNative(json). */
    public KCJSBridge getBridgeEntry() {
        return mBridgeEntry;
    }

    public void loadUrlExt(String url) {
        loadUrlExt(url, null);
    }

    /** Given headers win over the global ones of the same name. */
    public void loadUrlExt(String url, Map<String, String> headers) {
        Map<String, String> all = KCXMLHttpRequestManager.getGlobalHeaderData();
        if (headers != null) all.putAll(headers);
        loadUrl(url, all);
    }

    public static void setupWebViewAttributes(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
