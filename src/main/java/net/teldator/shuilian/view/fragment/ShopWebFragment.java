/*
 * The shop page fragment. The first loadUrl installs a MyKCWebViewClient bound to the activity
 * given by setShopActivity, so setShopActivity must be called before that first load. Every load
 * resolves paths that start with "/" against the shop base and sends version, platform and token
 * headers. The page reloads each time it becomes visible to the user again. isHome applies the
 * same query test as the client to the web view's current URL.
 */
package net.teldator.shuilian.view.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kercer.kerkee.webview.KCWebView;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import net.teldator.shuilian.util.CommUtil;
import net.teldator.shuilian.util.DataUtil;
import net.teldator.shuilian.view.ShopActivity;
import net.teldator.webcore.ui.core.WebFragment;

/**
 * ShopWebFragment 是商店的主要关联的Fragment
 * 通过setShopActivity实现重写WebViewClient的方法来实现控制ShopActivity的底部菜单的显示使用情况
 * shouldOverrideUrlLoading
 */
public class ShopWebFragment extends WebFragment {
    private boolean firstTimeLoad = true;
    /**
     * Set once the custom client is installed, so later loads reuse that client.
     */
    private boolean isLoad = false;
    private ShopActivity shopActivity;
    private MyKCWebViewClient myKCWebViewClient;

    public void setShopActivity(ShopActivity shopActivity) {
        this.shopActivity = shopActivity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The progress bar is disabled only after the superclass has built the views.
        setLoadingProgressBarEnabled(false);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("HomeWebFragment", "setUserVisibleHint: " + isVisibleToUser);
        // The first visible=true call only clears the flag, and each later true call reloads. A
        // false call falls into the else branch but does nothing. The null check covers calls made
        // before the web view exists.
        if (isVisibleToUser && firstTimeLoad) {
            Logger.e("first time to visible, not reload");
            firstTimeLoad = false;
        } else {
            KCWebView kcWebView = getKCWebView();
            if (isVisibleToUser && kcWebView != null) {
                Logger.e("reload");
                kcWebView.reload();
            }
        }
    }

    public boolean isHome() {
        String url = getKCWebView().getUrl();
        // A web view with no URL yet counts as not home.
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        String i = uri.getQueryParameter("i");
        String c = uri.getQueryParameter("c");
        String m = uri.getQueryParameter("m");
        String d = uri.getQueryParameter("do");
        String r = uri.getQueryParameter("r");
        if ((i != null && i.equals("1")) && (c != null && c.equals("entry"))
                && (m != null && m.equals("ewei_shopv2")) && (d != null && d.equals("mobile"))
                && (r == null)) {
            return true;
        } else {
            return false;
        }
    }

    public void backPage() {
        KCWebView kcWebView = getKCWebView();
        kcWebView.goBack();
    }

    @Override
    public void loadUrl(String targetUrl) {
        // Only paths starting with "/" are rewritten. Full URLs and null pass through unchanged.
        if (targetUrl != null && targetUrl.startsWith("/")) {
            targetUrl = CommUtil.getShopUrl(targetUrl);
        }
        if (!isLoad) {
            // The activity is captured at this moment. Calling setShopActivity after the first
            // load does not reach the client.
            myKCWebViewClient = new MyKCWebViewClient(shopActivity);
            getKCWebView().setWebViewClient(myKCWebViewClient);
            isLoad = true;
        }
        Logger.d("url:" + targetUrl);
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("version", CommUtil.getVersionName());
        extraHeaders.put("platform", "android");
        extraHeaders.put("token", DataUtil.getString("token"));
        // Calls the two-argument overload of the base class, not this method again.
        loadUrl(targetUrl, extraHeaders);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics page is named by class, and onPause closes it under the same name.
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
    }
}
