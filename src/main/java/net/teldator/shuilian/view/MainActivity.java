/*
 * Hosts four bottom tabs over one content container. Tabs 1, 3 and 4 show HomeWebFragment pages
 * loaded from app URLs, while tab 2 opens ShopActivity and is unchecked again when clicked. The
 * home fragment is added in initView; the other two are created on their first click and after
 * that shown or hidden, with mCurrentFragment tracking the visible one so the next switch can hide
 * it and back presses reach it. A scan button starts QrScanActivity for request code 10000, whose
 * result opens the invoice-add page in a web window; other activity results go to
 * Tencent.onActivityResultData.
 */
package net.teldator.shuilian.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import net.teldator.shuilian.R;
import net.teldator.shuilian.data.InvoiceData;
import net.teldator.shuilian.module.splash.SplashLoader;
import net.teldator.shuilian.util.CommUtil;
import net.teldator.shuilian.view.fragment.HomeWebFragment;

/**
 * 项目主框架，包括基础的Tab标签页，以及各个Tab标签承载的主Web层
 */
public class MainActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The tab fragments stay null until first created; only tab1Fragment is created up front.
     */
    @BindView(R.id.tab_1) RadioButton tab1;
    HomeWebFragment tab1Fragment;
    @BindView(R.id.tab_2) RadioButton tab2;
    HomeWebFragment tab2Fragment;
    @BindView(R.id.tab_3) RadioButton tab3;
    HomeWebFragment tab3Fragment;
    @BindView(R.id.tab_4) RadioButton tab4;
    HomeWebFragment tab4Fragment;
    /**
     * mCurrentFragment is the fragment hidden by the next switch and the one that receives back
     * presses.
     */
    private HomeWebFragment mCurrentFragment;

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // The status bar color and fitsSystemWindows are applied on top of the base class setup.
        mImmersionBar.statusBarColor(R.color.statusBarColor).fitsSystemWindows(true).init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 外部链接启动界面，读取指定的Tab参数
        Uri data = intent.getData();
        if(data != null) {
            Logger.d("uri:" + data);
            String tabSelect = data.getQueryParameter("tab");
        }

        // tab1到tab4级联处理分享回调
        if(tab1Fragment != null && tab1Fragment.handleWeiboShareResult(intent)) return;
        if(tab2Fragment != null && tab2Fragment.handleWeiboShareResult(intent)) return;
        if(tab3Fragment != null && tab3Fragment.handleWeiboShareResult(intent)) return;
        if(tab4Fragment != null && tab4Fragment.handleWeiboShareResult(intent)) return;
    }

    @Override
    protected void initView() {
        super.initView();

        // 设置底部Tab的点击
        setTabRadioGroup();

        // 展开首页
        tab1Fragment = HomeWebFragment.newInstance("Home", CommUtil.getApiUrl("/app/index/index"), true);
        // The first fragment uses an asynchronous commit, while later switches use commitNow.
        getSupportFragmentManager().beginTransaction().add(R.id.contentLayout, tab1Fragment).commit();
        mCurrentFragment = tab1Fragment;

        // 更新配置信息
        SplashLoader loader = new SplashLoader(this);
        loader.updateConfig();
    }

    /**
     * 根据扫码结果打开新增发票页面，无结果时打开空白的新增页面
     */
    private void openQrFragment(InvoiceData data) {
        // With data the URL gets a query, e.g. /app/invoice/add?version=...&attr=...&code=...,
        // with eight fields in a fixed order. With null it is just the add URL, giving a blank
        // form.
        String api_add = CommUtil.getApiUrl("/app/invoice/add");

        String qrInvoiceUrl = api_add;
        if(data != null) {
            String dataStr = String.format(Locale.getDefault(), "version=%s&attr=%s&code=%s&num=%s&money=%s&date=%s&check=%s&auth=%s", data.getVersion(),
                    data.getAttrCode(), data.getCode(), data.getNumber(), data.getMoney(), data.getDate(), data.getCheckCode(), data.getAuthCode());

            qrInvoiceUrl += "?" + dataStr;
        }

        // This is an implicit intent whose action comes from a string resource. Checking
        // resolveActivity avoids a crash when nothing handles it; in that case the failure is only
        // logged.
        Intent intent = new Intent(getString(R.string.wc_push_window_activity_action));
        intent.putExtra("wc_target_url", qrInvoiceUrl);
        if(intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Logger.e("No Activity found to handle Intent, action:%s", intent.getAction());
        }
    }

    private void setTabRadioGroup() {
        // All four tabs share this activity's onClick.
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 不能选中
        if(v.getId() == R.id.tab_2) {
            tab2.setChecked(false);
        } else {
            tab1.setChecked(v.getId() == R.id.tab_1);
            tab3.setChecked(v.getId() == R.id.tab_3);
            tab4.setChecked(v.getId() == R.id.tab_4);
        }

        switch (v.getId()) {
            case R.id.tab_1: {
                // tab1Fragment always exists after initView, so it only needs showing.
                showFragment(tab1Fragment);
                mCurrentFragment= tab1Fragment;
                break;
            }
            case R.id.tab_2: {
                jumpActivity(ShopActivity.class);
                break;
            }
            case R.id.tab_3: {
                // The first click on tab 3 creates and adds the Rate page; later clicks only show
                // the existing fragment.
                if(tab3Fragment == null) {
                    tab3Fragment = HomeWebFragment.newInstance("Rate", CommUtil.getApiUrl("/app/ranking/index"), true);
                    addFragment(tab3Fragment);
                } else {
                    showFragment(tab3Fragment);
                }
                // The field is updated only after add or show, because those methods read it to
                // hide the old fragment.
                mCurrentFragment = tab3Fragment;
                break;
            }
            case R.id.tab_4: {
                if(tab4Fragment == null) {
                    tab4Fragment = HomeWebFragment.newInstance("Me", CommUtil.getApiUrl("/app/user/center"), false);
                    addFragment(tab4Fragment);
                } else {
                    showFragment(tab4Fragment);
                }
                mCurrentFragment = tab4Fragment;
                break;
            }
        }
    }

    public void addFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The previous fragment is hidden in the same transaction that adds the new one.
        if (mCurrentFragment != null) {
            fragmentTransaction.hide(mCurrentFragment);
        }
        fragmentTransaction.add(R.id.contentLayout,fragment);
        // commitNow applies the change at once, before mCurrentFragment is reassigned to the new
        // fragment.
        fragmentTransaction.commitNow();
    }

    //切换到指定的Tab
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if(mCurrentFragment != null) fragmentTransaction.hide(mCurrentFragment);
        if(mCurrentFragment != null) fragmentTransaction.hide(mCurrentFragment);

        // When the target is already current, for example tab 1 tapped while on tab 1, the
        // transaction hides it and then shows it again.
        fragmentTransaction.show(fragment);

        fragmentTransaction.commitNow();
    }

    /**
     * 处理腾讯SDK回调以及扫码界面的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every request code except 10000 is passed to Tencent.onActivityResultData.
        if (requestCode != 10000) {
            Tencent.onActivityResultData(requestCode, resultCode, data, null);
        } else {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // 扫码成功
                    InvoiceData invoiceData = data.getParcelableExtra("scanResult");
                    if (invoiceData == null) return;

                    openQrFragment(invoiceData);
                    break;
                // Result code 1011 means manual entry and opens the blank add form. Other result
                // codes, such as a cancel, do nothing.
                case 1011:
                    // 手动输入
                    openQrFragment(null);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(mCurrentFragment != null) {
            // Back is handled only by the visible fragment; the activity's own back handling is
            // not invoked here.
            mCurrentFragment.onBackPressed();
        }
    }

    /**
     * 打开发票扫码界面
     */
    @OnClick(R.id.btnScan)
    public void openScanQr() {
        Intent intent = new Intent(this, QrScanActivity.class);
        // The extras give the scanner its hint text and turn on its flash option.
        intent.putExtra("tips", "请对准发票二维码进行扫描");
        intent.putExtra("flash", true);
        // 10000 is the request code that onActivityResult checks.
        startActivityForResult(intent, 10000);
        // Passing 0 for both animations switches off the transition into the scanner.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session is resumed here and paused in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }
}
