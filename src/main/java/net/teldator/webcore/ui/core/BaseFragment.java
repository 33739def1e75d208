/*
 * Base for fragments whose views follow the theme chosen through ThemeManager. onCreateView
 * inflates with a clone of the inflater wrapped in the current theme, hands off to the subclass's
 * createView, and registers for theme changes until onDestroyView unregisters. It also owns at
 * most one modal loading dialog at a time.
 */
package net.teldator.webcore.ui.core;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zhl.cbdialog.CBDialogBuilder;

import net.teldator.webcore.util.ThemeManager;

public abstract class BaseFragment extends Fragment implements ThemeManager.OnThemeChangedListener {

    private Dialog mLoadingDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int themeId = ThemeManager.getInstance().getCurrentTheme(getContext());
        ThemeManager.getInstance().registerThemeChangeListener(this);
        // Cloning leaves the given inflater untouched, while every view the subclass inflates
        // resolves its attributes against themeId.
        LayoutInflater newInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), themeId));
        return createView(newInflater, container, savedInstanceState);
    }

    public abstract View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public void showLoadingDialog(String msg){
        if (getActivity() == null) {
            return;
        }
        // Any dialog already open is dismissed first, so repeated calls never stack dialogs.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        CBDialogBuilder builder = new CBDialogBuilder(getActivity(), CBDialogBuilder.DIALOG_STYLE_PROGRESS_AVLOADING);
        builder.setTouchOutSideCancelable(false);
        builder.showCancelButton(true);
        // A null or empty msg falls back to the default loading text.
        if (msg != null && msg.length() > 0) {
            builder.setMessage(msg);
        } else {
            builder.setMessage("加载中");
        }
        builder.setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM);
        builder.setProgressTimeOutLimit(false);
        mLoadingDialog = builder.create();
        // Neither the back key nor an outside touch cancels it, so it stays until
        // dismissLoadingDialog is called.
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.show();
    }

    public void dismissLoadingDialog(){
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ThemeManager.getInstance().unregisterThemeChangeListener(this);
    }

    /**
     * Empty by default; subclasses override it to refresh their own views.
     */
    @Override
    public void onThemeChanged(int themeId) {
    }
}
