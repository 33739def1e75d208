/*
 * One entry of an action menu: a type key, a drawable resource id, a flag for showing the icon and
 * a title. Entries are built from a custom menu item, from OptionMenu's per-type factories, or
 * from a fixed default list.
 */
package net.teldator.webcore.model.bean;

import java.util.ArrayList;
import java.util.List;

import net.teldator.webcore.R;

public class ActionItem {
    public String type;
    public int iconResId;
    /**
     * Defaults to true; of the constructors, only the MenuItem one sets it, from the item's icon
     * flag.
     */
    public boolean showIcon = true;
    public String title;

    public ActionItem() {

    }

    public ActionItem(OptionMenu.MenuItem menuItem) {
        this.type = menuItem.type;
        this.title = menuItem.name;
        this.showIcon = menuItem.icon;
    }

    public ActionItem(int iconResId, String title) {
        this.iconResId = iconResId;
        this.title = title;
    }

    /**
     * Returns a new list of nine entries in a fixed order; type stays null, so these entries carry
     * only an icon and a title.
     */
    public static List<ActionItem> generateDefaultActionList() {
        List<ActionItem> actionItemList = new ArrayList<>();
        actionItemList.add(new ActionItem(R.drawable.wc_share_wechat_moment, "朋友圈"));
        actionItemList.add(new ActionItem(R.drawable.wc_share_wechat_friends, "微信好友"));
        actionItemList.add(new ActionItem(R.drawable.wc_share_qq, "QQ"));
        actionItemList.add(new ActionItem(R.drawable.wc_share_weibo, "微博"));
        actionItemList.add(new ActionItem(R.drawable.wc_share_sms, "短信"));
        actionItemList.add(new ActionItem(R.drawable.wc_action_copy_url, "复制链接"));
        actionItemList.add(new ActionItem(R.drawable.wc_action_refresh, "刷新"));
        actionItemList.add(new ActionItem(R.drawable.wc_action_open_in_brower, "浏览器打开"));
        actionItemList.add(new ActionItem(R.drawable.wc_action_text_size, "修改字体"));
        return actionItemList;
    }

    public static List<ActionItem> createActionList(OptionMenu optionMenu) {
        List<ActionItem> actionItemList = new ArrayList<>();
        // Custom items come first, then the system entries; a null array on either side is
        // skipped.
        if (optionMenu.menuItem != null) {
            for (OptionMenu.MenuItem menuItem : optionMenu.menuItem) {
                actionItemList.add(OptionMenu.createActionItemFromMenuItem(menuItem));
            }
        }

        if (optionMenu.sysMenu != null) {
            for (String menuType : optionMenu.sysMenu) {
                actionItemList.add(OptionMenu.createActionItemFromMenuType(menuType));
            }
        }
        return actionItemList;
    }
}
