/*
 * Hosts a web page in a KCWebView under an action bar and links the two. The start URL and push
 * parameters can arrive before the view exists, through arguments or initByIntent. They are held
 * in fields and applied once createView has built the WebView. Page callbacks set a status that
 * the bar and the progress bar both mirror. Bar taps come back through
 * ActionBarView.OnItemClickListener and are forwarded to the page through JsEventCaller, and the
 * fragment's lifecycle calls are passed on to the WebView.
 */
package net.teldator.webcore.ui.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.kercer.kerkee.webview.KCWebChromeClient;
import com.kercer.kerkee.webview.KCWebView;
import com.kercer.kerkee.webview.KCWebViewClient;
import com.orhanobut.logger.Logger;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.teldator.webcore.R;
import net.teldator.webcore.js.JsEventCaller;
import net.teldator.webcore.js.WcEvent;
import net.teldator.webcore.model.bean.ActionItem;
import net.teldator.webcore.model.bean.OptionMenu;
import net.teldator.webcore.ui.DataDeliveryManager;
import net.teldator.webcore.util.DialogUtils;
import net.teldator.webcore.util.ThemeManager;
import net.teldator.webcore.util.ToastUtils;
import net.teldator.webcore.view.WActionBar;

/**
 * 组件基本Fragment
 */
public class BasicWebFragment extends BaseFragment implements ActionBarView.OnItemClickListener,
                                                        WcEvent.OnAddJsEventListener{

    /**
     * Load states in order. updateStatus sets them from the page callbacks, and the action bar
     * receives the same value.
     */
    public static final int STATUS_INIT = 0;
    public static final int STATUS_LOAD = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_COMPLETE = 3;

    public static final String ARG_TARGET_URL = "wc_target_url";
    public static final String ARG_PUSH_PARAMS = "wc_push_params";

    private int mStatus = STATUS_INIT;
    /**
     * Checked before every progress bar change, so a disabled bar is never shown again.
     */
    private boolean mLoadingProgressBarEnabled = true; // 进度条是否可用，默认可用

    private KCWebView mWebView;
    private ProgressBar mProgressPb;

    private String mTargetUrl;
    /**
     * Holds push parameters received while mWebView was null. onAddJsEvent sends them once the
     * page adds its requestParams event, and requestParams clears the field when it sends.
     */
    private String mRequestParams;

    private ActionBarView mActionBarView;

    private boolean doubleClickToExit; // 双击退出
    /**
     * volatile because the 2-second reset runs on a java.util.Timer thread, not on the main
     * thread.
     */
    private volatile boolean mBackClickedOnce;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mTargetUrl = args.getString(ARG_TARGET_URL);
        }
    }

    /**
     * 通过Intent初始化组件的起始页、PUSH参数
     * @param intent 外部传入的Intent
     */
    public void initByIntent(Intent intent) {
        // A null URL goes to setTargetUrl unchanged; requestParams drops null or empty params.
        String url = intent.getStringExtra(ARG_TARGET_URL);
        String params = intent.getStringExtra(ARG_PUSH_PARAMS);
        setTargetUrl(url);

        requestParams(params);
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wc_fragment_web, container, false);
        initResourceRefs(root);
        setWebView();
        // Loads a URL that was set from the arguments or before the view existed, after setWebView
        // has installed the clients.
        if (mTargetUrl != null) {
            loadUrl(mTargetUrl);
        }

        return root;
    }

    private void initResourceRefs(View root) {
        mWebView = (KCWebView) root.findViewById(R.id.kcWebView);
        mProgressPb = (ProgressBar) root.findViewById(R.id.progressPb);
        // Applies a setLoadingProgressBarEnabled(false) call made before the view was created.
        if(!mLoadingProgressBarEnabled){
            mProgressPb.setVisibility(View.GONE);
        }
        mActionBarView = createActionBarView();
        mActionBarView.setItemOnClickListener(this);
        LinearLayout rootLayout = (LinearLayout) root.findViewById(R.id.rootLayout);
        // Index 0 makes the bar the first child of the root layout, ahead of the WebView.
        rootLayout.addView(mActionBarView.getAsView(), 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Public so a subclass can supply its own bar. The default WActionBar is built in the current
     * theme, so its views match BaseFragment's inflater.
     */
    public ActionBarView createActionBarView() {
        int themeId = ThemeManager.getInstance().getCurrentTheme(getContext());
        return new WActionBar(new ContextThemeWrapper(getActivity(), themeId));
    }

    // 设置WebView
    private void setWebView() {
        mWebView.setWebViewClient(new KCWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                updateStatus(STATUS_LOADING);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateStatus(STATUS_COMPLETE);
                // Sets the title again when loading ends, on top of onReceivedTitle, using
                // whatever title the WebView holds at that point.
                mActionBarView.setTitle(mWebView.getTitle(), ActionBarView.TitleSource.HTML);
            }
        });
        mWebView.setWebChromeClient(new KCWebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mActionBarView.setTitle(title, ActionBarView.TitleSource.HTML);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if(mLoadingProgressBarEnabled) {
                    mProgressPb.setProgress(newProgress);
                }
            }
        });

        KCWebView.setupWebViewAttributes(mWebView);
        // LOAD_DEFAULT uses cached resources when they are present and not expired, and otherwise
        // loads from the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * mStatus keeps the last value so that updateProgressBarStatus can read it; the bar and the
     * progress bar both follow it.
     */
    protected void updateStatus(int status) {
        mStatus = status;
        mActionBarView.updateStatus(status);
        updateProgressBarStatus();
    }

    protected void updateProgressBarStatus() {
        if (!mLoadingProgressBarEnabled) {
            return;
        }
        // INIT leaves visibility unchanged. Only LOADING shows the bar; LOAD and COMPLETE hide it.
        switch (mStatus) {
            case STATUS_INIT:
                break;
            case STATUS_LOAD:
                mProgressPb.setVisibility(View.GONE);
                break;
            case STATUS_LOADING:
                mProgressPb.setVisibility(View.VISIBLE);
                break;
            case STATUS_COMPLETE:
                mProgressPb.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Before createView the URL is only stored and is loaded later; after it, the URL loads at
     * once.
     */
    public void setTargetUrl(String targetUrl) {
        if (mWebView != null) {
            loadUrl(targetUrl);
        } else {
            mTargetUrl = targetUrl;
        }
    }

    public void setLoadingProgressBarEnabled(boolean enabled) {
        mLoadingProgressBarEnabled = enabled;
        // Only hides the bar. Enabling it again shows nothing until the next LOADING status.
        if (mProgressPb != null && !enabled) {
            mProgressPb.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty params are ignored. With a WebView present they go to the page at once and any
     * held copy is cleared; otherwise they wait in mRequestParams.
     */
    public void requestParams(String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        if (mWebView != null) {
            Logger.d("params:%s", params);
            mRequestParams = null;
            JsEventCaller.requestParams(mWebView, params);
        } else {
            mRequestParams = params;
        }
    }

    private void mockLoading() {
        MockLoadingTimer timer = new MockLoadingTimer();
        timer.start();
    }

    class MockLoadingTimer extends CountDownTimer {

        MockLoadingTimer() {
            // Counts down 12 seconds with a tick every second.
            this(8 * 1000L + 4 * 1000L, 1000);
        }

        private MockLoadingTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left run from about 12 down to 1. Above 8 the bar shows INIT, 5 to 8
            // shows LOAD, and 4 or fewer shows LOADING; 6500 ms gives 6, so LOAD. Only the bar is
            // updated, not mStatus.
            long left = millisUntilFinished / 1000;
            if (left > 8) {
                mActionBarView.updateStatus(STATUS_INIT);
            } else if (left > 4) {
                mActionBarView.updateStatus(STATUS_LOAD);
            } else {
                mActionBarView.updateStatus(STATUS_LOADING);
            }
        }

        @Override
        public void onFinish() {
            mActionBarView.updateStatus(STATUS_COMPLETE);
        }
    }

    // 主题切换，需要在此写主题刷新逻辑
    @Override
    public void onThemeChanged(int themeId) {
        super.onThemeChanged(themeId);
        // The bar's views read their sizes from the theme they were created with.
        mActionBarView.getAsView().getContext().getTheme().applyStyle(themeId, true);
        mActionBarView.updateTheme(themeId);
    }

    public KCWebView getKCWebView() {
        return mWebView;
    }

    public ActionBarView getActionBarView() {
        return mActionBarView;
    }

    /**
     * Uses mWebView directly, so createView must already have run; setTargetUrl is the variant
     * that waits for the view. mTargetUrl tracks the last URL requested.
     */
    public void loadUrl(String url) {
        mTargetUrl = url;
        mWebView.loadUrlExt(mTargetUrl);
    }

    public void loadUrl(String url, Map<String, String> headers) {
        mTargetUrl = url;
        mWebView.loadUrlExt(mTargetUrl, headers);
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        // Only a visible fragment takes the resume data. Reading it removes it from
        // DataDeliveryManager, so one hand-off reaches one page. The stored value must be a
        // String, or the cast fails.
        if(isVisible()){
            String params = (String) DataDeliveryManager.getInstance().getResumeData();
            if(params != null){
                JsEventCaller.responseParams(mWebView, params);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the WebView from its parent and clears its children before destroy.
        if (mWebView.getParent() != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.removeAllViews();
        }
        mWebView.destroy();

        // 删除在WebView中的事件
        WcEvent.removeEventInWebView(mWebView);
    }

    /**
     * Walks the page history back first. At the first page, back finishes the activity. With
     * doubleClickToExit on, the first press instead shows a hint and opens a 2-second window in
     * which a second press finishes the activity.
     */
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            // 开启双击退出时，2秒内再次点击才退出
            if (doubleClickToExit && !mBackClickedOnce) {
                mBackClickedOnce = true;
                // A new Timer for each first press clears the flag after 2000 ms.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mBackClickedOnce = false;
                    }
                }, 2000);
                ToastUtils.show(getActivity(), getDoubleClickHint());
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Subclasses may override the hint text.
     */
    protected String getDoubleClickHint() {
        return "再次点击返回键退出应用";
    }

    @Override
    public void onClickBack() {
        onBackPressed();
    }

    @Override
    public void onClickTitle(int titleSource) {
        // Sends the page the bar's current title along with the source it came from.
        JsEventCaller.onTitleClick(getKCWebView(), getActionBarView().getTitle(), titleSource);
    }

    @Override
    public void onClickClose() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onClickMenu(OptionMenu optionMenu) {
        // menuType selects the menu style. window and pop list the items from
        // ActionItem.createActionList, text reports the tap at once with a null type and item, and
        // any other value is ignored.
        if ("window".equals(optionMenu.menuType)) {
            DialogUtils.showWindowOptionMenu(getActivity(),
                    ActionItem.createActionList(optionMenu),
                    new DialogUtils.OnMenuItemClickListener() {

                        @Override
                        public void onClickMenuItem(String type, String name) {
                            onMenuItemClick("window", type, name);
                        }
                    });
        } else if ("pop".equals(optionMenu.menuType)) {
            DialogUtils.showPopupOptionMenu(getActivity(),
                    getActionBarView().getAsView(),
                    ActionItem.createActionList(optionMenu),
                    new DialogUtils.OnMenuItemClickListener() {
                        @Override
                        public void onClickMenuItem(String type, String name) {
                            onMenuItemClick("pop", type, name);
                        }
                    });
        } else if ("text".equals(optionMenu.menuType)) {
            onMenuItemClick("text", null, null);
        }
    }

    public void onMenuItemClick(String menuType, String type, String userData){
        Logger.d("onMenuItemClick, type:%s, group:%s, item:%s", menuType, type, userData);
        JsEventCaller.onMenuClick(getKCWebView(), menuType, type, userData);
        // Every item is reported to the page first; the sys font size item also opens the native
        // text size dialog.
        if ("sys".equals(type) && OptionMenu.TYPE_FONT_SIZE.equals(userData)) {
            DialogUtils.showTextSizeDialog(getActivity());
        }
    }

    public void setDoubleClickToExit(boolean doubleClickToExit){
        this.doubleClickToExit = doubleClickToExit;
    }

    @Override
    public void onAddJsEvent(String event) {
        // Sends params held while the WebView was missing once the page registers its
        // requestParams event; requestParams then clears the held copy.
        if ("requestParams".equals(event) && mRequestParams != null) {
            requestParams(mRequestParams);
        }
    }

    /**
     * Returns false by default; subclasses may override it.
     */
    public boolean handleScanResult(String scanResult){
        return false;
    }
}
