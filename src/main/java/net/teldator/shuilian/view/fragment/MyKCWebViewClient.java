/*
 * On each URL the web view is about to load, reads the i, c, m, do and r query parameters. It
 * shows the shop activity's bottom navigation bar only when i, c, m and do have the exact values
 * below and r is absent; otherwise it hides the bar. The decision on whether to override the load
 * is left to the superclass.
 */
package net.teldator.shuilian.view.fragment;

import android.net.Uri;
import android.webkit.WebView;

import com.kercer.kerkee.webview.KCWebViewClient;

import net.teldator.shuilian.view.ShopActivity;

/**
 * 根据加载的URL控制ShopActivity底部导航栏的显示
 */
public class MyKCWebViewClient extends KCWebViewClient {
    private ShopActivity shopActivity;

    public MyKCWebViewClient(ShopActivity shopActivity) {
        this.shopActivity = shopActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Uri uri = Uri.parse(url);
        String i = uri.getQueryParameter("i");
        String c = uri.getQueryParameter("c");
        String m = uri.getQueryParameter("m");
        String d = uri.getQueryParameter("do");
        String r = uri.getQueryParameter("r");
        // ShopWebFragment.isHome applies the same test. An r parameter with an empty value, as in
        // "&r=", returns "" rather than null, so it still hides the bar.
        if ((i != null && i.equals("1")) && (c != null && c.equals("entry"))
                && (m != null && m.equals("ewei_shopv2")) && (d != null && d.equals("mobile"))
                && (r == null)) {
            shopActivity.showNavBar();
        } else {
            shopActivity.hideNavBar();
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }
}
