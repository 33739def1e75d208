package net.teldator.shuilian.js;

import android.app.Dialog;

import com.alibaba.fastjson.JSON;
import com.kercer.kerkee.bridge.KCArgList;
import com.kercer.kerkee.webview.KCWebView;
import com.orhanobut.logger.Logger;

import net.teldator.shuilian.view.compemnts.JsDialog;
import net.teldator.webcore.js.JsUiFunction;
import net.teldator.webcore.model.bean.js.JsAlert;
import net.teldator.webcore.util.Utils;

/**
 * Replaces the base alert with the app's own JsDialog. The JSON args are parsed into a JsAlert,
 * and its title, message and button text go into the dialog. A click on the dialog then answers
 * the page's callback.
 */
public class MyJsUiFunction extends JsUiFunction {
    @Override
    public void alert(final KCWebView webView, final KCArgList argList) {
        String json = Utils.transformArgListToJson(argList);
        Logger.d("args:%s", json);
        final JsAlert alertObject = JSON.parseObject(json, JsAlert.class);
        JsDialog dialog = new JsDialog(webView.getContext());
        // The alert's single button text is set as the negative button.
        dialog.setTitle(alertObject.title).setMessage(alertObject.message).setNegativeButton(alertObject.button)
                .setOnClickListener(new JsDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean isPositiveButton) {
                        // isPositiveButton is ignored, so the JavaScript callback fires for either
                        // button.
                        argList.getCallback().callbackToJS(webView);
                    }
                }).show();
    }

}
