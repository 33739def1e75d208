/*
 * Provides the title bar for web pages, driven by a web fragment through the ActionBarView calls
 * and hidden until a status arrives. updateStatus combines the stored status, the action-layout
 * flag and the close flag to decide which views show. setOptionMenu and setHasMenu feed
 * updateMenuButton, which picks the icon or text menu button. The visibility of the back and close
 * buttons drives recalculateTitlePadding, and every tap is forwarded to one listener.
 */
package net.teldator.shuilian.view.compemnts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import net.teldator.shuilian.R;
import net.teldator.webcore.model.bean.OptionMenu;
import net.teldator.webcore.ui.ThemeHelper;
import net.teldator.webcore.ui.core.ActionBarView;
import net.teldator.webcore.ui.core.BasicWebFragment;

public class WebActionBar extends FrameLayout implements ActionBarView, View.OnClickListener
        , View.OnLongClickListener {

    /**
     * Rank of the source of the current title. setTitle compares each new source numerically
     * against it, so a title from a lower-ranked source cannot overwrite one from a higher-ranked
     * source.
     */
    private int mTitleSource = TitleSource.UNDEFINE;
    RelativeLayout actionLayout;
    ImageView backIv;
    ImageView closeIv;
    ProgressBar titlePb;
    TextView titleTv;
    ImageView menuIv;
    TextView menuTv;
    /**
     * When this is null, onClick and onLongClick do nothing.
     */
    OnItemClickListener onItemClickListener;
    private int mStatus;// 状态：0：隐藏，1：显示进度条，2、3：隐藏进度条
    /**
     * Starts false, so actionLayout stays gone and the progress bar is never touched until the
     * flag is enabled.
     */
    private boolean mActionLayoutEnabled;
    /**
     * Stored at any time, but only shown when the status is STATUS_COMPLETE.
     */
    private boolean mClosable;
    /**
     * Kept so a menu tap can hand the current menu back to the listener.
     */
    private OptionMenu optionMenu;
    private String mTitle;
    private boolean mHasMenu;

    public WebActionBar(Context context) {
        super(context);
        init(context);
    }

    public WebActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WebActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The bar starts GONE and only becomes visible once updateStatus receives a load, loading or
     * complete status. The layout is inflated into this frame before the lookups, because
     * findViewById searches this view's children. Only the title also gets a long-click listener.
     */
    private void init(Context context) {
        setVisibility(GONE);
        LayoutInflater.from(context).inflate(R.layout.web_action_bar, this);
        actionLayout = (RelativeLayout) findViewById(R.id.actionLayout);
        backIv = (ImageView) findViewById(R.id.wcBackIv);
        closeIv = (ImageView) findViewById(R.id.wcCloseIv);
        titlePb = (ProgressBar) findViewById(R.id.wcTitlePb);
        titleTv = (TextView) findViewById(R.id.wcTitleTv);
        menuIv = (ImageView) findViewById(R.id.wcMenuIv);
        menuTv = (TextView) findViewById(R.id.wcMenuTv);

        titleTv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        closeIv.setOnClickListener(this);
        menuIv.setOnClickListener(this);
        menuTv.setOnClickListener(this);
        titleTv.setOnLongClickListener(this);
    }

    @Override
    public void setActionLayoutEnabled(boolean enabled) {
        // Only a real change re-runs updateStatus. That call reapplies the current status with the
        // new flag, so the progress bar and the layout visibility follow at once.
        if (mActionLayoutEnabled != enabled) {
            this.mActionLayoutEnabled = enabled;
            updateStatus(this.mStatus);
        }
    }

    @Override
    public void setTitle(String title, int from) {
        Logger.d("title:%s, from:%s", title, from);
        // Clears the text, the stored title and the stored source. After this, the next title is
        // compared against UNDEFINE.
        if (from == TitleSource.UNDEFINE) {
            mTitleSource = TitleSource.UNDEFINE;
            mTitle = null;
            titleTv.setText(null);
        } else if (from >= mTitleSource) {
            mTitleSource = from;
            titleTv.setText(mTitle = title);
        }
    }

    @Override
    public void setTitleColor(String color) {
        Logger.d(color);
        // Color.parseColor throws IllegalArgumentException on an unknown color string. Catching it
        // leaves the previous colors in place. Only the title text, the menu text and the back
        // icon take the color.
        try {
            int colorInt = Color.parseColor(color);
            titleTv.setTextColor(colorInt);
            menuTv.setTextColor(colorInt);
            backIv.setColorFilter(colorInt);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setBackgroundColor(String color) {
        Logger.d(color);
        try {
            int colorInt = Color.parseColor(color);
            // Only the inner actionLayout is painted, not this frame.
            actionLayout.setBackgroundColor(colorInt);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showBackButton(boolean show) {
        Logger.d(show + "");
        backIv.setVisibility(show ? VISIBLE : GONE);
        // The title padding depends on whether the back button is visible.
        recalculateTitlePadding();
    }

    @Override
    public void setActionBarHeight(int height) {
        // Replaces any earlier layout params with full width and the given height in pixels.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        actionLayout.setLayoutParams(lp);
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public void setHasMenu(boolean hasMenu) {
        mHasMenu = hasMenu;
        updateMenuButton();
    }

    /**
     * The "window" and "pop" types show the icon, and "text" shows menuName as text. Any other
     * menuType leaves both views exactly as they were.
     */
    private void updateMenuButton() {
        if (mHasMenu && optionMenu != null) {
            switch (optionMenu.menuType) {
                case "window":
                    menuIv.setVisibility(VISIBLE);
                    menuTv.setVisibility(GONE);
                    break;
                case "pop":
                    menuIv.setVisibility(VISIBLE);
                    menuTv.setVisibility(GONE);
                    break;
                case "text":
                    menuIv.setVisibility(GONE);
                    menuTv.setVisibility(VISIBLE);
                    menuTv.setText(optionMenu.menuName);
                    break;
            }
        } else {
            menuIv.setVisibility(GONE);
            menuTv.setVisibility(GONE);
        }
    }

    @Override
    public void setOptionMenu(OptionMenu optionMenu) {
        Logger.d("status:%s, optionMenu:%s", mStatus, optionMenu);
        this.optionMenu = optionMenu;
        if (optionMenu == null) {
            setHasMenu(false);
        } else {
            setHasMenu(true);
        }
    }

    public boolean hasMenu() {
        return mHasMenu;
    }

    @Override
    public void updateStatus(int status) {
        Logger.d("status:" + status);
        this.mStatus = status;
        actionLayout.setVisibility(mActionLayoutEnabled ? VISIBLE : GONE);
        switch (mStatus) {
            case BasicWebFragment.STATUS_INIT:
                setVisibility(GONE);
                break;
            case BasicWebFragment.STATUS_LOAD:
                setVisibility(VISIBLE);
                if (mActionLayoutEnabled) {
                    titlePb.setVisibility(VISIBLE);
                }

                break;
            case BasicWebFragment.STATUS_LOADING:
                setVisibility(VISIBLE);
                if (mActionLayoutEnabled) {
                    titlePb.setVisibility(GONE);
                    // Resetting to UNDEFINE clears the title of the previous page, so a title from
                    // any source can be set for the new page.
                    setTitle(null, TitleSource.UNDEFINE);
                }

                break;
            case BasicWebFragment.STATUS_COMPLETE:
                setVisibility(VISIBLE);
                if (mActionLayoutEnabled) {
                    titlePb.setVisibility(GONE);
                }
                // The close flag stored in other statuses takes effect here.
                closeIv.setVisibility(mClosable ? VISIBLE : GONE);
                recalculateTitlePadding();

                break;
            default:
                break;
        }
    }

    @Override
    public void setClosable(boolean closable) {
        if (this.mClosable == closable) {
            return;
        }
        this.mClosable = closable;
        // Outside STATUS_COMPLETE the flag is only stored. The padding is still recalculated, but
        // from the close button's current visibility.
        if (this.mStatus == BasicWebFragment.STATUS_COMPLETE) {
            closeIv.setVisibility(mClosable ? VISIBLE : GONE);
        }
        recalculateTitlePadding();
    }

    /**
     * With wc_layout_padding at 16 px: back and close shown gives close 8/8 and title 0 left, 16
     * right. Back only gives title 8 left. Close only gives close 16 left, 8 right, and title 8
     * left. Neither gives title 16 on both sides. The close button's padding changes only while it
     * is visible.
     */
    private void recalculateTitlePadding() {

        int padding = this.getResources().getDimensionPixelSize(R.dimen.wc_layout_padding);
        if (backIv.getVisibility() == VISIBLE) {
            if (closeIv.getVisibility() == VISIBLE) {
                closeIv.setPadding(padding / 2, 0, padding / 2, 0);
                titleTv.setPadding(0, 0, padding, 0);
            } else {
                titleTv.setPadding(padding / 2, 0, padding, 0);
            }
        } else {
            if (closeIv.getVisibility() == VISIBLE) {
                closeIv.setPadding(padding, 0, padding / 2, 0);
                titleTv.setPadding(padding / 2, 0, padding, 0);
            } else {
                titleTv.setPadding(padding, 0, padding, 0);
            }
        }

    }

    @Override
    public void updateTheme(int theme) {
        // Only the title text size is applied, read from the wc_textSizeTitle1 attribute.
        ThemeHelper.getsInstance().changeTextSize(titleTv, R.attr.wc_textSizeTitle1);

    }

    @Override
    public void setItemOnClickListener(OnItemClickListener onActionBarItemClickListener) {
        this.onItemClickListener = onActionBarItemClickListener;
    }

    /**
     * A title tap sends 0 and a long press sends 1. Taps on the menu icon and the menu text share
     * one callback that carries the current optionMenu.
     */
    @Override
    public void onClick(View v) {
        if (onItemClickListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.wcBackIv) {
            onItemClickListener.onClickBack();
        } else if (id == R.id.wcCloseIv) {
            onItemClickListener.onClickClose();
        } else if (id == R.id.wcTitleTv) {
            onItemClickListener.onClickTitle(0);
        } else if (id == R.id.wcMenuIv || id == R.id.wcMenuTv) {
            onItemClickListener.onClickMenu(optionMenu);
        }
    }


    @Override
    public boolean onLongClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onClickTitle(1);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
        return false;
    }

    @Override
    public View getAsView() {
        return this;
    }
}
