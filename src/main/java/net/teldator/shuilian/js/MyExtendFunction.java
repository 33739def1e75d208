/*
 * Exposes a logout call to page JavaScript under the name myExtend. The call clears the stored
 * token and the global token request header. It then opens the login screen in a new task from the
 * Application context.
 */
package net.teldator.shuilian.js;

import android.content.Intent;

import com.kercer.kerkee.bridge.KCArgList;
import com.kercer.kerkee.bridge.KCJSObject;
import com.kercer.kerkee.webview.KCWebView;

import net.teldator.shuilian.MyApp;
import net.teldator.shuilian.util.DataUtil;
import net.teldator.shuilian.view.LoginActivity;
import net.teldator.webcore.config.WebCore;

public class MyExtendFunction extends KCJSObject {
    /**
     * Clears the saved token and the token request header before opening the login page.
     */
    public void logout(KCWebView webView, KCArgList argList) {
        DataUtil.setString("token", null);
        WebCore.removeHttpRequestHeaderGlobalData("token");

        // 从Application启动登录页，新建任务栈并清空原有页面
        Intent intent = new Intent(MyApp.getApplication(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MyApp.getApplication().startActivity(intent);
    }

    @Override
    public String getJSObjectName() {
        // Name under which the page's JavaScript reaches this object's methods.
        return "myExtend";
    }
}
