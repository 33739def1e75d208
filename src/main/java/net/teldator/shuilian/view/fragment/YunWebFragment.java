/*
 * The base web fragment for app pages. It supplies a WebActionBar themed with the current theme
 * and disables the loading progress bar. Paths starting with "/" are resolved against the API
 * base, and each load records nowUrl and sends version, platform and token headers. The page
 * reloads each time it becomes visible to the user again. Analytics page names combine "Yun_" with
 * flagName, which HomeWebFragment fills with its tab name.
 */
package net.teldator.shuilian.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ContextThemeWrapper;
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
import net.teldator.shuilian.view.compemnts.WebActionBar;
import net.teldator.webcore.ui.core.ActionBarView;
import net.teldator.webcore.ui.core.WebFragment;
import net.teldator.webcore.util.ThemeManager;

public class YunWebFragment extends WebFragment {
    /**
     * The last URL passed to loadUrl after resolution. HomeWebFragment compares it with the web
     * view's URL before reloading.
     */
    protected String nowUrl = "";
    private String flagName;
    private boolean firstTimeLoad = true;

    public String getFlagName() {
        return flagName;
    }

    public void setFlagName(String flagName) {
        this.flagName = flagName;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setLoadingProgressBarEnabled(false);
        return view;
    }

    @Override
    public ActionBarView createActionBarView() {
        int currentTheme = ThemeManager.getInstance().getCurrentTheme(getContext());
        // Wrapping the activity in the current theme lets the bar's inflated layout resolve theme
        // attributes, such as the title text size.
        Context themeContext = new ContextThemeWrapper(getActivity(), currentTheme);
        return new WebActionBar(themeContext);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("HomeWebFragment", "setUserVisibleHint: " + isVisibleToUser);
        // The first visible=true call is skipped, and each later true call reloads if the web view
        // exists.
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

    @Override
    public void loadUrl(String targetUrl) {
        if (targetUrl != null && targetUrl.startsWith("/")) {
            targetUrl = CommUtil.getApiUrl(targetUrl);
        }
        // This stores the requested URL. If the page redirects, the web view's URL can differ, and
        // HomeWebFragment then skips its reload.
        nowUrl = targetUrl;
        Logger.d("url:" + targetUrl);
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("version", CommUtil.getVersionName());
        extraHeaders.put("platform", "android");
        extraHeaders.put("token", DataUtil.getString("token"));
        loadUrl(targetUrl, extraHeaders);
    }

    @Override
    public void onResume() {
        super.onResume();
        // String concatenation turns a null flag name into "Yun_null".
        MobclickAgent.onPageStart("Yun_" + this.getFlagName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Yun_" + this.getFlagName());
    }
}
