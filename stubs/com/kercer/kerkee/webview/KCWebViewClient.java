// Stands in for the kerkee JS bridge's WebViewClient: each finished page gets the page-side bridge script.
package com.kercer.kerkee.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kercer.kerkee.bridge.KCApiBridge;
import com.kercer.kerkee.browser.KCJSBridge;

public class KCWebViewClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        KCJSBridge.evaluateJS(view, KCApiBridge.getPageScript());
    }
}
