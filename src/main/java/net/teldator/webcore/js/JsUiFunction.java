/*
 * Exposes UI calls to page JavaScript through the kerkee bridge: each public method takes the
 * calling KCWebView and its argument list, logs the arguments as JSON, and then either maps them
 * onto a bean with Gson or reads fields directly. setNav and setLoading find the fragment hosting
 * the web view through JsInterfaceUtils and act only when it is a WebFragment or BaseFragment.
 * toast, alert and confirm need only the web view's context. alert and confirm answer later: they
 * keep the callbackId from the arguments and send "ok" or "cancel" back through
 * KCJSBridge.callbackJS when a dialog button is pressed.
 */
package net.teldator.webcore.js;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kercer.kerkee.bridge.KCArgList;
import com.kercer.kerkee.bridge.KCJSObject;
import com.kercer.kerkee.browser.KCJSBridge;
import com.kercer.kerkee.webview.KCWebView;
import com.orhanobut.logger.Logger;
import com.zhl.cbdialog.CBDialogBuilder;

import net.teldator.webcore.R;
import net.teldator.webcore.model.bean.js.JsAlert;
import net.teldator.webcore.model.bean.js.JsConfirm;
import net.teldator.webcore.model.bean.js.JsToast;
import net.teldator.webcore.ui.core.ActionBarView;
import net.teldator.webcore.ui.core.BaseFragment;
import net.teldator.webcore.ui.core.WebFragment;
import net.teldator.webcore.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsUiFunction extends KCJSObject {

    @Override
    public String getJSObjectName() {
        return "uiFunc";
    }

    //a convenience way to set navigation bar in html
    public void setNav(KCWebView webView, KCArgList args) {
        // The arguments are turned into one JSON string and parsed again below, so only the keys
        // that are present get applied; absent keys leave the bar as it was.
        String argJson = Utils.transformArgListToJson(args);
        Logger.d("args:%s", argJson);
        Fragment fragment = JsInterfaceUtils.getFragmentOfWebView(webView);
        // If the web view is not hosted in a WebFragment, the call silently does nothing;
        // instanceof is also false for a null fragment.
        if (fragment != null && fragment instanceof WebFragment) {
            WebFragment webFragment = (WebFragment) fragment;
            ActionBarView actionBarView = webFragment.getActionBarView();
            try {
                // This runs before parsing, so the action layout is switched on even when the JSON
                // then fails to parse.
                actionBarView.setActionLayoutEnabled(true);
                // Malformed JSON throws here, so every key is skipped; the exception is only
                // printed below, and JavaScript gets no error back.
                JSONObject json = new JSONObject(argJson);
                if (json.has("bgcolor")) {
                    //background color
                    actionBarView.setBackgroundColor(json.getString("bgcolor"));
                }
                if (json.has("title")) {
                    actionBarView.setTitle(json.optString("title"), ActionBarView.TitleSource.JAVASCRIPT);
                }
                if (json.has("color")) {
                    actionBarView.setTitleColor(json.optString("color"));
                }
                if (json.has("close")) {
                    // optBoolean yields false for a value that is neither a boolean nor the string
                    // "true"/"false", so {"close":"yes"} makes the bar not closable.
                    actionBarView.setClosable(json.optBoolean("close"));
                }
                if (json.has("back")) {
                    //show back button or not
                    actionBarView.showBackButton(json.optBoolean("back"));
                }
                if (json.has("menu")) {
                    //show menu button or not
                    actionBarView.setHasMenu(json.optBoolean("menu"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示交互消息(Toast)
     * <p>
     * 参考Android Toast。
     * </p>
     *
     * @param args:{content:'', duration:''}
     */
    public void toast(KCWebView webView, KCArgList args) {
        String argJson = Utils.transformArgListToJson(args);
        Logger.d("args:%s", argJson);
        // Gson maps the JSON onto JsToast; only its content and duration are read below.
        JsToast jsToast = new Gson().fromJson(argJson, JsToast.class);
        // Null or empty content shows no toast at all.
        if (!TextUtils.isEmpty(jsToast.content)) {
            // Only the exact value "fast" gives a short toast; any other duration, or none, gives
            // a long one, e.g. {content:'saved', duration:'slow'} shows with LENGTH_LONG.
            if ("fast".equals(jsToast.duration)) {
                Toast.makeText(webView.getContext(), jsToast.content, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(webView.getContext(), jsToast.content, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 显示确认对话框
     * <p>
     * 参考js原生的alert。
     * </p>
     *
     * @param args:{title:'', msg:'', button:''}
     */
    public void alert(KCWebView webView, KCArgList args) {
        String argJson = Utils.transformArgListToJson(args);
        Logger.d("args:%s", argJson);
        final JsAlert jsAlert = new Gson().fromJson(argJson, JsAlert.class);
        // callbackId is read from the raw argument list rather than the bean; it names the
        // JavaScript callback that the button click answers.
        final String callbackId = args.getString("callbackId");
        CBDialogBuilder builder = new CBDialogBuilder(webView.getContext());
        // The title is set only when non-empty, otherwise the builder keeps its own default.
        if (jsAlert.title != null && jsAlert.title.length() > 0) {
            builder.setTitle(jsAlert.title);
        }
        if (jsAlert.message != null && jsAlert.message.length() > 0) {
            builder.setMessage(jsAlert.message);
        } else {
            builder.setMessage(jsAlert.message);
        }
        // Any button click answers "ok", since the dialog shows a single button.
        builder.setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
            @Override
            public void onDialogbtnClick(Context context, Dialog dialog, int whichButtonClick) {
                KCJSBridge.callbackJS(webView, callbackId, "ok");
            }
        });
        // The button text comes straight from the "button" value, with no fallback label as
        // confirm has.
        builder.setConfirmButtonText(jsAlert.button);
        // Touching outside does not dismiss the dialog, so the button click is what sends the
        // answer back.
        builder.setTouchOutSideCancelable(false);
        builder.showCancelButton(false);
        builder.create().show();
    }

    /**
     * 显示确认对话框
     * <p>
     * 参考js原生的confirm。
     * </p>
     *
     * @param args:{title:'', msg:'', ok:'', cancel:''}
     */
    public void confirm(KCWebView webView, KCArgList args) {
        String argJson = Utils.transformArgListToJson(args);
        Logger.d("args:%s", argJson);
        final JsConfirm jsConfirm = new Gson().fromJson(argJson, JsConfirm.class);
        // The callback id comes from the raw arguments, as in alert, and both buttons answer
        // through it.
        final String callbackId = args.getString("callbackId");
        CBDialogBuilder builder = new CBDialogBuilder(webView.getContext());
        builder.setTouchOutSideCancelable(false);
        // Both buttons are shown, and the cancel text takes the wc_danger color resource.
        builder.showCancelButton(true);
        builder.setCancelButtonTextColor(R.color.wc_danger);
        if (jsConfirm.title != null && jsConfirm.title.length() > 0) {
            builder.setTitle(jsConfirm.title);
        }
        if (jsConfirm.message != null && jsConfirm.message.length() > 0) {
            builder.setMessage(jsConfirm.message);
        }
        // A null ok or cancel label falls back to the built-in text; an empty string is passed
        // through unchanged.
        builder.setConfirmButtonText(jsConfirm.ok != null ? jsConfirm.ok : "确认");
        builder.setCancelButtonText(jsConfirm.cancel != null ? jsConfirm.cancel : "取消");
        builder.setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM);
        builder.setDialoglocation(10);
        builder.setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
            @Override
            public void onDialogbtnClick(Context context, Dialog dialog, int whichButtonClick) {
                // Button index 0 answers "ok" and 1 answers "cancel"; any other index sends
                // nothing, so the JavaScript callback gets no answer.
                switch (whichButtonClick) {
                    case 0: //confirm button
                        KCJSBridge.callbackJS(webView, callbackId, "ok");
                        break;
                    case 1: //cancel button
                        KCJSBridge.callbackJS(webView, callbackId, "cancel");
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * 显示或取消Loading框
     *
     * @param args: ( {show:true, info:''} )
     */
    public void setLoading(KCWebView webView, KCArgList args) {
        Logger.d("args:%s", Utils.transformArgListToJson(args));
        boolean show = args.getBoolean("show");
        String info = args.getString("info");
        // A missing info becomes an empty string, so showLoadingDialog never receives null.
        if (info == null) {
            info = "";
        }
        Fragment fragment = JsInterfaceUtils.getFragmentOfWebView(webView);
        // instanceof is false for null, so a web view without a hosting BaseFragment makes this
        // call a no-op.
        if (fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            if (show) {
                baseFragment.showLoadingDialog(info);
            } else {
                baseFragment.dismissLoadingDialog();
            }
        }
    }
}
