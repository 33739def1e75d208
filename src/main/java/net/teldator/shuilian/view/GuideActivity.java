/*
 * Shows a swipeable banner of three local intro images. Tapping the third image opens the activity
 * whose class name arrived in the "clz" intent extra, stores a "guide" value through DataUtil, and
 * closes this screen.
 */
package net.teldator.shuilian.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import butterknife.BindView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGALocalImageSize;

import com.umeng.analytics.MobclickAgent;

import net.teldator.shuilian.R;
import net.teldator.shuilian.util.DataUtil;

public class GuideActivity extends BaseActivity {

    /**
     * Fully qualified class name from the launching intent; it is read when the third page is
     * tapped.
     */
    private String clz;
    @BindView(R.id.guideContent)
    BGABanner mContentBanner;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.clz = getIntent().getStringExtra("clz");
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Applies the status bar colour and fitsSystemWindows on top of the base immersion-bar
        // setup.
        mImmersionBar
                .statusBarColor(R.color.statusBarColor)
                .fitsSystemWindows(true)
                .init();
    }

    @Override
    protected void initView() {
        BGALocalImageSize imageSize = new BGALocalImageSize(720, 1280, 320, 640);
        // The three drawables become banner pages 0, 1 and 2 in this order.
        mContentBanner.setData(imageSize, ImageView.ScaleType.CENTER_CROP, R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3);
    }

    @Override
    protected void setListener() {
        mContentBanner.setDelegate(new BGABanner.Delegate<ImageView, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, String model, int position) {
                // Positions start at 0, so only a tap on the third image (guide_3) acts; taps on
                // the other pages are ignored.
                switch (position) {
                    case 2:
                        try {
                            // If the name cannot be resolved, the stack trace is printed and the
                            // "guide" value is not stored, but the activity still finishes below.
                            Class clz = Class.forName(GuideActivity.this.clz);
                            GuideActivity.this.jumpActivity(clz);
                            DataUtil.setString("guide", "open");
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Finishing also runs after a lookup failure, so the guide never stays on
                        // screen after the last page is tapped.
                        GuideActivity.this.finish();
                        break;
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking in the analytics agent, paired with the end call in onPause.
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_guide;
    }
}
