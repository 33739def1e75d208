/*
 * Replaces the base pushWindow so that page JavaScript opens native screens by intent action. The
 * action comes from a string resource, and the target URL and optional params are passed as
 * extras.
 */
package net.teldator.shuilian.js;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.kercer.kerkee.bridge.KCArgList;
import com.kercer.kerkee.webview.KCWebView;
import com.orhanobut.logger.Logger;

import net.teldator.shuilian.R;
import net.teldator.webcore.js.JsBasicFunction;
import net.teldator.webcore.util.ToastUtils;
import net.teldator.webcore.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扩展pushWindow，通过Action打开对应页面
 */
public class MyJsBasicFunction extends JsBasicFunction {


    @Override
    public void pushWindow(KCWebView view, KCArgList argList) {
        // For example, the args {"url":"a.html","params":{"id":1}} give the extra wc_target_url
        // "a.html" and the extra wc_push_params "{"id":1}".
        String args = Utils.transformArgListToJson(argList);
        Logger.d("pushWindow, argList:%s", args);

        try {
            JSONObject json = new JSONObject(args);
            // If url is missing, getString throws JSONException; it is printed and nothing opens.
            String targetUrl = json.getString("url");

            Context ctx = view.getContext();
            String action = ctx.getString(R.string.wc_push_window_activity_action);
            Intent intent = new Intent(action);
            JSONObject jsonParams = json.optJSONObject("params");
            String params = null;
            if (jsonParams != null) params = jsonParams.toString();
            intent.putExtra("wc_target_url", targetUrl);
            // When a params object is present, its text is never empty (an empty object gives
            // "{}"), so this extra is skipped only when params was absent.
            if (!TextUtils.isEmpty(params)) intent.putExtra("wc_push_params", params);
            // Checking for a handler first avoids ActivityNotFoundException; when none matches,
            // the user sees a toast instead.
            if (intent.resolveActivity(ctx.getPackageManager()) != null) {
                ctx.startActivity(intent);
            } else {
                Logger.e("No Activity found to handle Intent, action:%s", intent.getAction());
                ToastUtils.show(ctx, "没有找到对应页面");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
