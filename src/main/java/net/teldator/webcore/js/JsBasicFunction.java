/*
 * Exposes page navigation and app-level actions to web pages through the bridge, under the name
 * "basicFunction". Each bridge call arrives with a webView and a KCArgList. pushWindow and
 * popWindow first flatten those arguments to JSON with Utils.transformArgListToJson. pushWindow
 * starts an activity found by a configured intent action, and popWindow finishes the hosting
 * activity after leaving its arguments in the DataDeliveryManager singleton. The remaining methods
 * open the system browser or hand the activity to WcActivityManager.
 */
package net.teldator.webcore.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kercer.kerkee.bridge.KCArgList;
import com.kercer.kerkee.bridge.KCJSObject;
import com.kercer.kerkee.webview.KCWebView;
import com.orhanobut.logger.Logger;

import net.teldator.webcore.R;
import net.teldator.webcore.ui.DataDeliveryManager;
import net.teldator.webcore.ui.WcActivityManager;
import net.teldator.webcore.util.ToastUtils;
import net.teldator.webcore.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用接口，不需要额外依赖的接口
 */
public class JsBasicFunction extends KCJSObject {
    /**
     * 前往新页面
     * @param args
     *        {
     *            url:"url of target web page",
     *            params:{json object }
     *        }
     */
    public void pushWindow(KCWebView webView, KCArgList args) {
        String argListJson = Utils.transformArgListToJson(args);
        Logger.d("pushWindow, argList:%s", argListJson);
        try {
            JSONObject jsonObject = new JSONObject(argListJson);
            // getString throws JSONException when "url" is missing, so the catch below ends the
            // call without opening anything; optJSONObject yields null when "params" is absent or
            // is not an object.
            String targetUrl = jsonObject.getString("url");
            JSONObject paramsJsonObject = jsonObject.optJSONObject("params");
            Logger.d("pushWindow, url:%s  params:%s", targetUrl, paramsJsonObject);

            // Params travel as a JSON string; an absent object becomes null, and the extra is then
            // skipped below.
            String params = paramsJsonObject == null ? null : paramsJsonObject.toString();

            Context context = webView.getContext();
            String action = context.getResources().getString(R.string.wc_push_window_activity_action);
            Intent intent = new Intent(action);
            intent.putExtra("wc_target_url", targetUrl);
            if (!TextUtils.isEmpty(params)) {
                intent.putExtra("wc_push_params", params);
            }
            // Checking for a handler first turns a missing target into a log entry and a toast
            // instead of an exception from startActivity.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Logger.e("No Activity found to handle Intent, action:%s", intent.getAction());
                ToastUtils.show(webView.getContext(), "没有找到对应页面");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭当前页面返回到callback。见pushWindow
     */
    public void popWindow(KCWebView webView, KCArgList args) {
        String argListJson = Utils.transformArgListToJson(args);
        Logger.d("popWindow, argList:%s", argListJson);

        Activity activity = JsInterfaceUtils.getActivityOfWebView(webView);
        if (activity != null) {
            //返回数据，这里只是放在单例里面
            DataDeliveryManager.getInstance().setResumeData(argListJson);
            activity.finish();
        }

    }

    /**
     * 在native浏览器打开指定页面
     * @param args
     * {
     *     "url":url
     * }
     */
    public void openInBrowser(KCWebView webView, KCArgList args) {
        String url = args.getString("url");
        Logger.d("url:%s", url);

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            Logger.e("Unsupported url scheme:%s", scheme);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(uri);
        webView.getContext().startActivity(intent);
    }

    /**
     * 退出应用
     */
    public void exitApp(KCWebView webView, KCArgList args) {
        Logger.d("exitApp");
        Activity activity = JsInterfaceUtils.getActivityOfWebView(webView);
        // Without a hosting activity the request is ignored.
        if (activity != null) {
            WcActivityManager.getInstance().gobackToTaskBottom(activity);
        }
    }

    @Override
    public String getJSObjectName() {
        return "basicFunction";
    }
}
