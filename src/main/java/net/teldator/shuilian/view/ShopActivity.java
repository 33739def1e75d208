/*
 * Hosts a ShopWebFragment pointed at the shop index path and lets the fragment drive the screen.
 * The fragment holds a reference to this activity, through which it can show or hide the navShop
 * bar. The back key steps back a page in the fragment until it reports its home page, then closes
 * the activity. Analytics sessions follow onResume and onPause.
 */
package net.teldator.shuilian.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import net.teldator.shuilian.R;
import net.teldator.shuilian.view.fragment.ShopWebFragment;

public class ShopActivity extends BaseActivity {

    @BindView(R.id.navShop) LinearLayout navShop;
    ShopWebFragment shopWebFragment;

    @Override
    protected void initImmersionBar() {
       super.initImmersionBar();
       // Applies the status bar color and fitsSystemWindows on the inherited mImmersionBar after
       // the base setup.
       mImmersionBar.statusBarColor(R.color.statusBarColor).fitsSystemWindows(true).init();
    }



    @Override
    protected int getLayout() {
        return R.layout.activity_shop;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        // The fragment gets its target path, this activity and the double-click-to-exit flag
        // before it is added to shopWebFrame.
        shopWebFragment = new ShopWebFragment();
        shopWebFragment.setTargetUrl("/app/index.php?i=1&c=entry&m=ewei_shopv2&do=mobile");
        shopWebFragment.setShopActivity(this);
        shopWebFragment.setDoubleClickToExit(true);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.shopWebFrame,shopWebFragment)
                .commit();
    }

    @Override
    protected void beforeSetView() {

    }

    @OnClick(R.id.btnBack) public void onClickBack(){
      finish();
    };

    /**
     * super is never called, so leaving happens only through finish once the fragment is on its
     * home page.
     */
    @Override
    public void onBackPressed() {
        if(shopWebFragment.isHome()){
            finish();
        }else{
            shopWebFragment.backPage();
        }
    }

    /**
     * The null checks make both methods do nothing while navShop is unbound.
     */
    public void showNavBar(){
        if(navShop != null){
            navShop.setVisibility(View.VISIBLE);
        }
    }

    public void hideNavBar(){
        if(navShop != null){
            navShop.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
