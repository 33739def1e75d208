// Stands in for com.gyf.barlibrary.ImmersionBar (not served): applies status bar and window settings.
package com.gyf.barlibrary;

import android.app.Activity;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {

    private Activity mActivity;
    private Integer mStatusBarColor;
    private Boolean mFits;
    private Integer mSoftInputMode;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar statusBarColor(@ColorRes int colorRes) {
        mStatusBarColor = ContextCompat.getColor(mActivity, colorRes);
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        mFits = fits;
        return this;
    }

    /**
     * Unlike the ImmersionBar library, this stub only sets the window's soft input mode here; the
     * library's keyboardEnable also watches layout changes to keep the content above the soft
     * keyboard.
     */
    public ImmersionBar keyboardEnable(boolean enable, int softInputMode) {
        mSoftInputMode = enable ? softInputMode : null;
        return this;
    }

    public void init() {
        if (mActivity == null) {
            return;
        }
        Window window = mActivity.getWindow();
        if (mStatusBarColor != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mStatusBarColor);
        }
        if (mFits != null) {
            ViewGroup content = (ViewGroup) window.findViewById(android.R.id.content);
            View first = content != null ? content.getChildAt(0) : null;
            if (first != null) {
                first.setFitsSystemWindows(mFits);
                first.requestApplyInsets();
            }
        }
        if (mSoftInputMode != null) {
            window.setSoftInputMode(mSoftInputMode);
        }
    }

    public void destroy() {
        mActivity = null;
    }
}
