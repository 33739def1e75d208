/*
 * Builds the events that native code sends to web pages. Each public method packs its inputs into
 * a JSONObject whose keys match the JsEvent documentation, then passes it with the event name to a
 * private callEvent that logs it and forwards it to WcEvent.callEvent. onResume sends no payload,
 * while requestParams and responseParams forward a caller-supplied JSON string after parsing it.
 */
package net.teldator.webcore.js;

import com.kercer.kerkee.webview.KCWebView;
import com.orhanobut.logger.Logger;

import net.teldator.webcore.ui.receiver.NetworkStateChangReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * J端发给JS的事件集合类
 */
public class JsEventCaller {

    /**
     * 标题栏按钮点击事件
     */
    public static void onTitleClick(KCWebView webView, String title, int clickType) {
        JSONObject param = new JSONObject();
        try {
            param.put("title", title);
            param.put("clickType", clickType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callEvent(webView, JsEvent.TITLE_CLICK, param);
    }

    public static void onMenuClick(KCWebView webView, String type, String group, String item) {
        JSONObject param = new JSONObject();
        try {
            param.put("type", type);
            param.put("group", group);
            param.put("item", item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callEvent(webView, JsEvent.MENU_CLICK, param);
    }

    public static void onPause(KCWebView webView, int type) {
        JSONObject param = new JSONObject();
        try {
            param.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callEvent(webView, JsEvent.PAUSE, param);
    }

    public static void onResume(KCWebView webView) {
        // With no extra argument Java picks the two-parameter callEvent overload over the varargs
        // one, so no payload is logged or passed.
        callEvent(webView, JsEvent.RESUME);
    }

    public static void onNetwrokChange(KCWebView webView, boolean isConnected, int networkType) {
        String strNetworkType = null;
        // Disconnected always reports "none", whatever networkType holds; when connected, any
        // mobile type reports "4g" and any type other than mobile or wifi reports "unknown".
        if (!isConnected) {
            strNetworkType = "none";
        } else {
            switch (networkType) {
                case NetworkStateChangReceiver.TYPE_MOBILE:
                    strNetworkType = "4g";
                    break;
                case NetworkStateChangReceiver.TYPE_WIFI:
                    strNetworkType = "wifi";
                    break;
                default:
                    strNetworkType = "unknown";

            }
        }

        JSONObject param = new JSONObject();
        try {
            param.put("isConnected", isConnected);
            param.put("networkType", strNetworkType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callEvent(webView, JsEvent.NETWORK_CHANGE, param);
    }

    public static void onRecordVoiceEnd(KCWebView webView, JSONObject param) {
        callEvent(webView, JsEvent.VOICE_RECORD_END, param);
    }

    public static void requestParams(KCWebView webView, String json) {
        try {
            // Invalid JSON is logged and no event is sent.
            callEvent(webView, JsEvent.REQUEST_PARAMS, new JSONObject(json));
        } catch (JSONException e) {
            Logger.e("JSONException");
            e.printStackTrace();
        }
    }

    public static void responseParams(KCWebView webView, String json) {
        try {
            callEvent(webView, JsEvent.RESPONSE_PARAMS, new JSONObject(json));
        } catch (JSONException e) {
            Logger.e("JSONException");
            e.printStackTrace();
        }
    }

    /**
     * Only the first argument is turned into text for the log; the full array goes to WcEvent
     * unchanged.
     */
    private static void callEvent(KCWebView webView, String eventName, Object... args) {

        String param = null;
        if (args != null && args.length > 0) {
            param = args[0].toString();
        }
        Logger.d("event:%s, param:%s", eventName, param);
        WcEvent.callEvent(webView, eventName, args);
    }

    private static void callEvent(KCWebView webView, String eventName) {
        Logger.d("event:%s", eventName);
        WcEvent.callEvent(webView, eventName);
    }

}
