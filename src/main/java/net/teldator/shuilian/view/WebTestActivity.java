/*
 * Hosts a single YunWebFragment in rootLayout, configured from the launching intent, and routes
 * platform events to it. New intents go to its Weibo share handler, activity results go to the
 * Tencent SDK, and back presses go to the fragment while it is visible. Umeng session time is
 * reported in onResume and onPause.
 */
package net.teldator.shuilian.view;

import android.content.Intent;

import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import net.teldator.shuilian.R;
import net.teldator.shuilian.view.fragment.YunWebFragment;

public class WebTestActivity extends BaseActivity {

    YunWebFragment mWebFragment;

    @Override
    protected int getLayout() {
        return R.layout.activity_web_test;
    }

    @Override
    protected void initView() {
        mWebFragment = new YunWebFragment();

        Intent intent = getIntent();
        String url = intent.getStringExtra("wc_target_url");
        // The fragment's flag name is the target URL with slashes replaced, so "a/b" becomes
        // "a_b"; without the extra it is "NONE".
        String media = url!=null?url.replace("/","_"):"NONE";
        mWebFragment.initByIntent(intent);
        mWebFragment.setFlagName(media);
        getSupportFragmentManager().beginTransaction().replace(R.id.rootLayout, mWebFragment).commit();

    }

    @Override
    protected void initImmersionBar(){
        super.initImmersionBar();
        mImmersionBar
                .statusBarColor(R.color.statusBarColor)
                .fitsSystemWindows(true)
                .init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(mWebFragment!=null){
            mWebFragment.handleWeiboShareResult(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
    }

    @Override
    public void onBackPressed() {
        // While the fragment is visible, it handles back itself and the activity stays open.
        if(mWebFragment.isVisible()){
            mWebFragment.onBackPressed();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
