/*
 * Describes a page's option menu, with custom items and system entries, and turns menu type
 * strings into ActionItem entries that carry a title and an icon. Both factories share one table
 * of recognised types: an unknown type makes either of them throw IllegalArgumentException, while
 * a null input gives null. getGroupNameOfMenuType sorts the same types into "sys" or "user", and
 * getShareActionList builds the six sharing entries through the type factory.
 */
package net.teldator.webcore.model.bean;

import java.util.ArrayList;
import java.util.List;

import net.teldator.webcore.R;

public class OptionMenu {
    //菜单项包含type、name、icon三者
    public MenuItem[] menuItem;//自定义菜单项
    public String[] sysMenu;//系统菜单
    public String menuType;
    public String menuName;

    /**
     * The switches below match these keys exactly and case-sensitively, so a value sent from
     * JavaScript must equal one of these strings.
     */
    public static final String TYPE_REFRESH = "refresh";
    public static final String TYPE_COPY_URL = "copyUrl";
    public static final String TYPE_FONT_SIZE = "fontSize";
    public static final String TYPE_OPEN_IN_BROWSER = "openInBroswer";
    public static final String TYPE_SHARE_WECHAT = "shareWechat";
    public static final String TYPE_SHARE_WECHAT_MOMENT = "shareTimeline";
    public static final String TYPE_SHARE_QQ = "shareQQ";
    public static final String TYPE_SHARE_QZONE = "shareQZone";
    public static final String TYPE_SHARE_WEIBO = "shareWeibo";
    public static final String TYPE_SHARE_SMS = "shareSMS";
    public static final String TYPE_SCAN = "scan";

    public static final String SHOW_TYPE_WINDOW = "window";
    public static final String SHOW_TYPE_POPUP_MENU = "pop";
    public static final String SHOW_TYPE_TEXT = "text";

    /**
     * One custom entry: type must be one of the TYPE_ keys, while name and icon become the title
     * and showIcon through the ActionItem constructor. The fields are package-private, which lets
     * ActionItem in the same package read them.
     */
    public static class MenuItem {
        String type;
        String name;
        boolean icon;
    }

    public static List<ActionItem> getShareActionList() {
        // Builds the six sharing types in the order listed, each with the title and icon given by
        // createActionItemFromMenuType.
        List<ActionItem> shareItemList = new ArrayList<>();
        shareItemList.add(createActionItemFromMenuType(TYPE_SHARE_WECHAT));
        shareItemList.add(createActionItemFromMenuType(TYPE_SHARE_WECHAT_MOMENT));
        shareItemList.add(createActionItemFromMenuType(TYPE_SHARE_QQ));
        shareItemList.add(createActionItemFromMenuType(TYPE_SHARE_QZONE));
        shareItemList.add(createActionItemFromMenuType(TYPE_SHARE_WEIBO));
        shareItemList.add(createActionItemFromMenuType(TYPE_SHARE_SMS));
        return shareItemList;
    }

    public static ActionItem createActionItemFromMenuItem(MenuItem menuItem) {
        if (menuItem == null || menuItem.type == null) {
            return null;
        }
        // The constructor already copies type, name and icon; the switch then overrides whatever
        // the type dictates.
        ActionItem actionItem = new ActionItem(menuItem);
        actionItem.type = menuItem.type;
        switch (menuItem.type) {
            // For the four system types, a fixed title replaces the name the page sent.
            case TYPE_REFRESH:
                actionItem.title = "刷新";
                actionItem.iconResId = R.drawable.wc_action_refresh;
                break;
            case TYPE_COPY_URL:
                actionItem.title = "复制链接";
                actionItem.iconResId = R.drawable.wc_action_copy_url;
                break;
            case TYPE_FONT_SIZE:
                actionItem.title = "字体大小";
                actionItem.iconResId = R.drawable.wc_action_text_size;
                break;
            case TYPE_OPEN_IN_BROWSER:
                actionItem.title = "浏览器打开";
                actionItem.iconResId = R.drawable.wc_action_open_in_brower;
                break;
            // For share and scan types only the icon is set, so the page's own name stays the
            // title; e.g. {type:'shareQQ', name:'Share'} gives the title "Share" with the shareQQ
            // icon.
            case TYPE_SHARE_QQ:
                actionItem.iconResId = R.drawable.wc_share_qq;
                break;
            case TYPE_SHARE_QZONE:
                actionItem.iconResId = R.drawable.wc_share_qzone;
                break;
            case TYPE_SHARE_WECHAT:
                actionItem.iconResId = R.drawable.wc_share_wechat_friends;
                break;
            case TYPE_SHARE_WECHAT_MOMENT:
                actionItem.iconResId = R.drawable.wc_share_wechat_moment;
                break;
            case TYPE_SHARE_WEIBO:
                actionItem.iconResId = R.drawable.wc_share_weibo;
                break;
            case TYPE_SHARE_SMS:
                actionItem.iconResId = R.drawable.wc_share_sms;
                break;
            case TYPE_SCAN:
                actionItem.iconResId = R.drawable.wc_action_scan;
                break;
            // An unrecognised type throws instead of producing an item without an icon.
            default:
                throw new IllegalArgumentException("无法识别的菜单项：" + menuItem.type);
        }
        return actionItem;
    }

    public static ActionItem createActionItemFromMenuType(String menuType) {
        if (menuType == null) {
            return null;
        }
        // Unlike the MenuItem factory, each recognised type here gets both a fixed title and an
        // icon, and showIcon keeps its default of true.
        ActionItem actionItem = new ActionItem();
        actionItem.type = menuType;
        switch (menuType) {
            case TYPE_REFRESH:
                actionItem.title = "刷新";
                actionItem.iconResId = R.drawable.wc_action_refresh;
                break;
            case TYPE_COPY_URL:
                actionItem.title = "复制链接";
                actionItem.iconResId = R.drawable.wc_action_copy_url;
                break;
            case TYPE_FONT_SIZE:
                actionItem.title = "字体大小";
                actionItem.iconResId = R.drawable.wc_action_text_size;
                break;
            case TYPE_OPEN_IN_BROWSER:
                actionItem.title = "浏览器打开";
                actionItem.iconResId = R.drawable.wc_action_open_in_brower;
                break;
            case TYPE_SHARE_QQ:
                actionItem.title = "QQ";
                actionItem.iconResId = R.drawable.wc_share_qq;
                break;
            case TYPE_SHARE_QZONE:
                actionItem.title = "QQ空间";
                actionItem.iconResId = R.drawable.wc_share_qzone;
                break;
            case TYPE_SHARE_WECHAT:
                actionItem.title = "微信";
                actionItem.iconResId = R.drawable.wc_share_wechat_friends;
                break;
            case TYPE_SHARE_WECHAT_MOMENT:
                actionItem.title = "朋友圈";
                actionItem.iconResId = R.drawable.wc_share_wechat_moment;
                break;
            case TYPE_SHARE_WEIBO:
                actionItem.title = "微博";
                actionItem.iconResId = R.drawable.wc_share_weibo;
                break;
            case TYPE_SHARE_SMS:
                actionItem.title = "短信";
                actionItem.iconResId = R.drawable.wc_share_sms;
                break;
            case TYPE_SCAN:
                actionItem.iconResId = R.drawable.wc_action_scan;
                actionItem.title = "扫一扫";
                break;
            default:
                throw new IllegalArgumentException("无法识别的菜单项：" + menuType);
        }
        return actionItem;
    }

    /**
     * Returns "sys" for refresh, copy link, font size and open in browser, and "user" for scan and
     * the share types. A null or unknown type gives null and no exception, unlike the factories.
     */
    public static String getGroupNameOfMenuType(String menuType) {
        if (menuType == null) {
            return null;
        }
        switch (menuType) {
            case TYPE_REFRESH:
            case TYPE_COPY_URL:
            case TYPE_FONT_SIZE:
            case TYPE_OPEN_IN_BROWSER:
                return "sys";
            case TYPE_SCAN:
            case TYPE_SHARE_QQ:
            case TYPE_SHARE_QZONE:
            case TYPE_SHARE_WECHAT:
            case TYPE_SHARE_WECHAT_MOMENT:
            case TYPE_SHARE_WEIBO:
            case TYPE_SHARE_SMS:
                return "user";
            default:
                break;
        }
        return null;
    }
}
