/*
 * Base class for the app's activities. onCreate runs a fixed order of steps: beforeSetView,
 * setContentView with getLayout, ButterKnife binding, the optional immersive bar, initData,
 * initView and setListener, and then it reports app start to the push service. It also keeps one
 * reusable loading dialog, hides the soft keyboard on finish and offers a press-twice-to-quit
 * helper timed by a one-second timer. onDestroy releases the binder, bar, dialog and timer.
 */
package net.teldator.shuilian.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gyf.barlibrary.ImmersionBar;
import com.umeng.message.PushAgent;

import java.util.Timer;
import java.util.TimerTask;

import net.teldator.shuilian.util.LoadingUtil;
import net.teldator.shuilian.view.compemnts.UIProgressView;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * 沉浸式状态栏
     */
    protected ImmersionBar mImmersionBar;
    /**
     * Set to this in onCreate, and null before that.
     */
    protected Activity mContext;

    /**
     * UIProgressView
     */
    protected UIProgressView loading;

    /**
     * Fetched on demand by hideSoftKeyBoard and cleared in onDestroy.
     */
    private InputMethodManager imm;

    private Unbinder unbinder;

    /**
     * Runs before setContentView, so window features that must be set before content is added
     * belong here.
     */
    protected void beforeSetView() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        beforeSetView();
        setContentView(getLayout());
        // Binding must follow setContentView so the annotated views exist, and the later hooks can
        // then use them.
        unbinder = ButterKnife.bind(this);

        if (isImmersionBarEnabled()) {
            initImmersionBar();
        }
        initData();
        initView();
        setListener();

        // 推送统计
        PushAgent.getInstance(this).onAppStart();
    }

    protected void initImmersionBar() {
        // 在BaseActivity里初始化
        mImmersionBar = ImmersionBar.with(this);
        // Pans the layout when the keyboard opens and keeps the keyboard hidden when the screen
        // first appears.
        mImmersionBar.keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mImmersionBar.init();
    }

    /**
     * 设置layout的布局id
     *
     * @return layoutId
     */
    protected abstract int getLayout();

    /**
     * 设置监听器
     */
    protected void setListener() {

    }

    /**
     * 初始化控件
     */
    protected void initView() {

    }

    /**
     * 初始化数据
     */
    protected void initData() {

    }

    /**
     * 是否可以使用沉浸式,默认为true
     */
    protected boolean isImmersionBarEnabled() {
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbinder is non-null here because onCreate always binds.
        unbinder.unbind();
        imm = null;
        if (mImmersionBar != null)
            mImmersionBar.destroy();
        // Dismisses the dialog so it does not outlive the window.
        hideLoading();
        if (mQuitTimer != null)
            mQuitTimer.cancel();

    }

    @Override
    public void finish() {
        super.finish();
        //结束时关闭键盘
        hideSoftKeyBoard();
    }

    /**
     * 是否双击退出程序
     */
    protected volatile int isFirstBack = 0;
    private Timer mQuitTimer;

    /**
     * The first press sets the flag and schedules its reset one second later on the timer thread,
     * which is why the field is volatile. A second press inside that window finishes the activity.
     * For example, presses at 0 ms and 600 ms quit, while at 0 and 1500 ms the second press only
     * starts a new window.
     */
    protected void quitApp() {
        if (isFirstBack == 0) {
            isFirstBack = 1;
            if (mQuitTimer == null) {
                mQuitTimer = new Timer();
            }
            mQuitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isFirstBack = 0;
                }
            }, 1000);
        } else if (isFirstBack == 1) {
            finish();
            // Ends the whole process, not just this activity.
            System.exit(0);
        }
    }

    public void hideSoftKeyBoard() {
        //隐藏软键盘
        View focusView = getCurrentFocus();
        // The service is looked up once and then kept in imm.
        if (imm == null)
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (focusView != null && imm != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showLoading(boolean clickOutsideCancel) {
        // The empty message leaves the dialog's default text in place, and loading is non-null
        // after this call, so the flag can be set safely.
        showLoading("");
        loading.setCanceledOnTouchOutside(clickOutsideCancel);
    }

    public void showLoading() {
        showLoading("");
    }

    public void showLoading(String msg) {
        // The dialog is created only once, so later calls reuse it and ignore msg.
        if (loading == null) {
            loading = LoadingUtil.show(this, msg);
        }
        loading.show();
    }

    public void hideLoading() {
        if (loading != null) {
            loading.dismiss();
        }
    }

    public void jumpActivity(Class pClass) {
        startActivity(new Intent(mContext, pClass));
    }
}
