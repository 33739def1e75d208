/*
 * Sets out the navigation bar a web page host drives: title, colors, menu, back and close buttons,
 * height, theme and load status. A nested listener reports taps on the bar back to its owner.
 */
package net.teldator.webcore.ui.core;

import android.view.View;

import net.teldator.webcore.model.bean.OptionMenu;

/**
 * 导航栏
 */
public interface ActionBarView {

    /**
     * BasicWebFragment passes HTML for titles taken from the page, and onClickTitle receives the
     * source back.
     */
    interface TitleSource {
        int UNDEFINE = 0x00;
        int HTML = 0x01;
        int JAVASCRIPT = 0x02;
    }

    void updateTheme(int themeResId);

    View getAsView();

    void showBackButton(boolean show); // 显示&隐藏返回按钮

    void setTitle(String text, int source); // 设置标题

    String getTitle(); // 获取标题

    void setBackgroundColor(String colorStr); // 设置导航栏背景色

    void setTitleColor(String colorStr); // 设置标题颜色

    void setOptionMenu(OptionMenu optionMenu); // 设置菜单

    void setActionBarHeight(int height); // 设置导航栏高度

    void setClosable(boolean closable); // 设置是否显示关闭按钮

    void setActionLayoutEnabled(boolean enabled);

    void setItemOnClickListener(OnItemClickListener listener);

    void updateStatus(int status);

    void setHasMenu(boolean hasMenu); // 设置是否显示menu区域

    interface OnItemClickListener {
        void onClickBack();

        void onClickTitle(int titleSource);

        void onClickClose();

        void onClickMenu(OptionMenu optionMenu);
    }

}
