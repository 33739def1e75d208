/*
 * Lets a page set the native option menu. setOptionMenu converts its bridge arguments to JSON,
 * maps them to OptionMenu with Gson, and gives the result to the webView's fragment when that
 * fragment implements JsEventExtendHandler.
 */
package net.teldator.webcore.js;

import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.kercer.kerkee.bridge.KCArgList;
import com.kercer.kerkee.bridge.KCJSObject;
import com.kercer.kerkee.webview.KCWebView;
import com.orhanobut.logger.Logger;

import net.teldator.webcore.js.handler.JsEventExtendHandler;
import net.teldator.webcore.model.bean.OptionMenu;
import net.teldator.webcore.util.Utils;

/**
 * 对系统事件的扩展，目前仅仅是setOptionMenu
 */
public class JsEventExtend extends KCJSObject {

    /**
     *  指定native界面的选项菜单，仅当webView所在Fragment实现了JsEventExtendHandler时生效
     */
    public void setOptionMenu(KCWebView webView, KCArgList args) {
        String argList = Utils.transformArgListToJson(args);
        Logger.d("argList:\n" + argList);
        OptionMenu menu = new Gson().fromJson(argList, OptionMenu.class);

        Fragment fragment = JsInterfaceUtils.getFragmentOfWebView(webView);
        // Any other host, or no fragment at all, silently drops the menu.
        if (fragment != null && fragment instanceof JsEventExtendHandler) {
            JsEventExtendHandler handler = (JsEventExtendHandler) fragment;
            handler.setOptionMenu(menu);
        }
    }

    @Override
    public String getJSObjectName() {
        // Pages reach setOptionMenu through the bridge under this name.
        return "eventExtend";
    }
}
