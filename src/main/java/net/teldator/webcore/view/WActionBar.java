/*
 * A web page's title bar: it inflates its layout, stays hidden until the first status arrives, and
 * passes taps on the back, close, title and menu views to one registered listener. The page owner
 * drives it through updateStatus, which shows or hides the bar, the inner layout and the progress
 * spinner according to the load status. showBackButton and setClosable change which left icons
 * show, and recalculateTitlePadding then spreads the horizontal padding again. Titles are ranked
 * by source level, and the menu shows only when the flag is set and an OptionMenu is present.
 */
package net.teldator.webcore.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import net.teldator.webcore.R;
import net.teldator.webcore.model.bean.OptionMenu;
import net.teldator.webcore.ui.ThemeHelper;
import net.teldator.webcore.ui.core.ActionBarView;
import net.teldator.webcore.ui.core.BasicWebFragment;

/**
 * Title bar
 */
public class WActionBar extends FrameLayout implements ActionBarView, View.OnClickListener, View.OnLongClickListener {

    /**
     * The current menu; it decides how the menu button is drawn and is handed back to the listener
     * on menu taps.
     */
    private OptionMenu optionMenu;

    private String mTitle;
    /**
     * Level of whichever source set the current title; a new title is taken only from this level
     * or higher.
     */
    private int mTitleSource = TitleSource.UNDEFINE;

    /**
     * When false, updateStatus hides the inner layout and leaves the spinner and the title alone.
     */
    private boolean mActionLayoutEnabled;

    RelativeLayout actionLayout;
    ImageView backIv;
    ImageView closeIv;
    ProgressBar titlePb;
    TextView titleTv;
    ImageView menuIv;
    TextView menuTv;
    /**
     * Last status passed to updateStatus; setClosable checks it and setActionLayoutEnabled replays
     * it.
     */
    private int mStatus;
    /**
     * Kept even before loading completes, so a later STATUS_COMPLETE can apply it.
     */
    private boolean mClosable;

    public WActionBar(Context context) {
        super(context);
        init(context);
    }

    public WActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Starts GONE so nothing shows before the first updateStatus; every constructor runs this, and
     * only the title gets a long-click listener.
     */
    private void init(Context context) {
        setVisibility(GONE);
        LayoutInflater.from(context).inflate(R.layout.wc_action_bar, this);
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
        // Passing the current value does nothing; a change replays the last status so the layout
        // and spinner follow the new flag at once.
        if (mActionLayoutEnabled != enabled) {
            mActionLayoutEnabled = enabled;
            updateStatus(mStatus);
        }
    }

    @Override
    public void setTitle(String title, int fromLevel) {
        Logger.d("title:%s, from:%s", title, fromLevel);
        // Level 0 resets the title; otherwise only an equal or higher level may replace it
        if (fromLevel == TitleSource.UNDEFINE) {
            mTitleSource = TitleSource.UNDEFINE;
            mTitle = null;
            titleTv.setText(null);
        } else if (fromLevel >= mTitleSource) {
            mTitleSource = fromLevel;
            mTitle = title;
            titleTv.setText(title);
        }
    }

    @Override
    public void setTitleColor(String color) {
        Logger.d(color);
        // Color.parseColor throws IllegalArgumentException on an unknown format; catching it
        // leaves the old colour in place.
        try{
            int colorInt = Color.parseColor(color);
            titleTv.setTextColor(colorInt);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    @Override
    public void setBackgroundColor(String color) {
        Logger.d(color);
        try{
            int colorInt = Color.parseColor(color);
            // Only the inner layout is coloured, not this frame.
            actionLayout.setBackgroundColor(colorInt);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    @Override
    public void showBackButton(boolean show) {
        Logger.d(String.valueOf(show));
        backIv.setVisibility(show ? VISIBLE : GONE);
        // Title padding depends on whether the back icon shows, so it is recomputed after each
        // change.
        recalculateTitlePadding();
    }

    @Override
    public void setActionBarHeight(int height) {
        // The width fills the parent and the height is taken as given in pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        actionLayout.setLayoutParams(params);
    }

    @Override
    public String getTitle() {
        return mTitle;
    }


    private boolean mHasMenu;
    @Override
    public void setHasMenu(boolean hasMenu) {
        mHasMenu = hasMenu;
        updateMenuButton();
    }

    private void updateMenuButton() {
        // Both the flag and a menu object are needed; a menuType other than pop, window or text
        // leaves both views as they were.
        boolean hasMenu = mHasMenu && optionMenu != null;
        if (hasMenu) {
            switch (optionMenu.menuType) {
                case "pop":
                case "window":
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
        // A null menu turns the menu off and any other value turns it on.
        this.optionMenu = optionMenu;
        if (optionMenu == null) {
            setHasMenu(false);
        } else {
            setHasMenu(true);
        }
    }

    public boolean hasMenu() {
        // Reports the flag alone, so this can be true while no menu is drawn because none was set.
        return mHasMenu;
    }

    @Override
    public void updateStatus(int status) {
        Logger.d("status:" + status);
        mStatus = status;
        // The inner layout follows the flag on every status, not only on changes.
        actionLayout.setVisibility(mActionLayoutEnabled ? VISIBLE : GONE);
        switch (mStatus) {
            case BasicWebFragment.STATUS_INIT:
                setVisibility(View.GONE);
                break;
            case BasicWebFragment.STATUS_LOAD:
                setVisibility(View.VISIBLE);
                if (mActionLayoutEnabled) {
                    titlePb.setVisibility(VISIBLE);
                }
                break;
            case BasicWebFragment.STATUS_LOADING:
                setVisibility(View.VISIBLE);
                if (mActionLayoutEnabled) {
                    titlePb.setVisibility(GONE);
                    // Clearing at UNDEFINE resets the level, so a title from any level is taken
                    // for the new page.
                    setTitle(null, TitleSource.UNDEFINE);
                }
                break;
            case BasicWebFragment.STATUS_COMPLETE:
                setVisibility(View.VISIBLE);
                if (mActionLayoutEnabled) {
                    titlePb.setVisibility(GONE);
                }
                // The close flag stored in other statuses takes effect here.
                closeIv.setVisibility(mClosable ? VISIBLE : GONE);
                // The close icon's visibility may have just changed, so the padding is worked out
                // again.
                recalculateTitlePadding();
                break;
        }
    }

    @Override
    public void setClosable(boolean closable) {
        if (mClosable == closable){
            return;
        }
        mClosable = closable;
        // Outside STATUS_COMPLETE the flag is only stored; the padding is still recomputed from
        // the icons' current visibility.
        if (mStatus == BasicWebFragment.STATUS_COMPLETE) {
            closeIv.setVisibility(closable ? VISIBLE : GONE);
        }
        recalculateTitlePadding();
    }


    /**
     * Four cases, shown for a padding of 16: back and close shown gives close 8/8 and title right
     * 16; back only gives title 8/16; close only gives close 16/8 and title 8/16; neither gives
     * title 16/16. Halving uses integers, so an odd padding rounds down.
     */
    private void recalculateTitlePadding() {
        int padding = getResources().getDimensionPixelSize(R.dimen.wc_layout_padding);
        if (backIv.getVisibility() == VISIBLE) {
            if (closeIv.getVisibility() == VISIBLE){
                closeIv.setPadding(padding / 2, 0, padding / 2, 0);
                titleTv.setPadding(0, 0, padding, 0);
            } else {
                titleTv.setPadding(padding / 2, 0, padding, 0);
            }
        } else {
            if (closeIv.getVisibility() == VISIBLE){
                closeIv.setPadding(padding, 0, padding / 2, 0);
                titleTv.setPadding(padding / 2, 0, padding, 0);
            } else {
                titleTv.setPadding(padding, 0, padding, 0);
            }
        }
    }

    @Override
    public void updateTheme(int themeStatus) {
        // themeStatus is not read; only the title text size is refreshed.
        ThemeHelper.getsInstance().changeTextSize(titleTv, R.attr.wc_textSizeTitle1);
    }

    OnItemClickListener onItemClickListener;
    @Override
    public void setItemOnClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, taps are ignored.
        if (onItemClickListener == null){ return;}
        int id = view.getId();
        if (id == R.id.wcBackIv) {
            onItemClickListener.onClickBack();
        } else if (id == R.id.wcCloseIv) {
            onItemClickListener.onClickClose();
        } else if (id == R.id.wcTitleTv) {
            // A plain tap reports 0 and a long press reports 1.
            onItemClickListener.onClickTitle(0);
        } else if (id == R.id.wcMenuIv || id == R.id.wcMenuTv) {
            onItemClickListener.onClickMenu(optionMenu);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press; with no listener, false lets normal handling go
        // on.
        if (onItemClickListener != null){
            onItemClickListener.onClickTitle(1);
            return true;
        }
        return false;
    }

    @Override
    public View getAsView() {
        // Returns this bar itself, so the caller can add it to a layout.
        return this;
    }
}
