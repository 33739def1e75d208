/*
 * A tab page built by newInstance, where the tab name becomes the flag name and the
 * double-click-to-exit flag is set. When reloadOnReenter is on, the page reloads on a later resume
 * or when the fragment is shown again. The reload only happens if the web view still shows nowUrl,
 * compared ignoring case. The first onResume is skipped through firstTimeLoad, which is separate
 * from the private flag of the same name in the superclass.
 */
package net.teldator.shuilian.view.fragment;

import com.kercer.kerkee.webview.KCWebView;
import com.orhanobut.logger.Logger;

public class HomeWebFragment extends YunWebFragment {
    private boolean firstTimeLoad = true;
    private boolean reloadOnReenter = true;

    public static HomeWebFragment newInstance(String tabName, String targetUrl, boolean reloadOnReenter) {
        HomeWebFragment homeWebFragment = new HomeWebFragment();
        homeWebFragment.setTabName(tabName);
        homeWebFragment.setTargetUrl(targetUrl);
        homeWebFragment.setDoubleClickToExit(true);
        homeWebFragment.setReloadOnReenter(reloadOnReenter);
        return homeWebFragment;
    }

    public void setTabName(String tabName) {
        this.setFlagName(tabName);
    }

    public String getTabName() {
        return this.getFlagName();
    }

    @Override
    public void onStart() {
        super.onStart();
        // From here the flag name is the class name, "_" and the previous flag name, and
        // getTabName returns this combined value. A later start keeps it as it is.
        String prefix = this.getClass().getName() + "_";
        // String.valueOf turns a null name into "null" instead of throwing. For example, tab
        // "home" becomes "net.teldator.shuilian.view.fragment.HomeWebFragment_home". The analytics
        // call in the superclass's onResume, which runs after onStart, then uses this longer name.
        if (!String.valueOf(getTabName()).startsWith(prefix)) {
            setFlagName(prefix + getTabName());
        }
    }

    public void setReloadOnReenter(boolean reloadOnReenter) {
        this.reloadOnReenter = reloadOnReenter;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (reloadOnReenter && !hidden) {
            Logger.d("tabName:%s, reload", getTabName());
            String webUrl = getKCWebView().getUrl();
            // If the user has moved to another page, that page is kept instead of being reloaded.
            if (webUrl != null && webUrl.equalsIgnoreCase(nowUrl)) {
                getKCWebView().reload();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume follows the initial load, so reloading here would fetch the page twice.
        if (firstTimeLoad) {
            firstTimeLoad = false;
        } else {
            if (reloadOnReenter && !isHidden()) {
                Logger.d("tabName:%s, reload", getTabName());
                KCWebView mKCWebView = getKCWebView();
                if (mKCWebView != null) {
                    String webUrl = mKCWebView.getUrl();
                    // The non-empty check skips the reload when loadUrl has not yet stored a URL.
                    if (nowUrl != null && webUrl != null && nowUrl.length() > 0 && webUrl.equalsIgnoreCase(nowUrl)) {
                        mKCWebView.reload();
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
