/*
 * Records, for each web view, which JavaScript callback id was registered for each event name, so
 * native code can later fire that event into the page. addEventListener stores the pair and then
 * tells the hosting fragment if it implements OnAddJsEventListener. getCallback and the two
 * callEvent overloads look the pair up and invoke it, and removeEventInWebView drops a web view's
 * whole table. The table is static and shared by all web views, so each access to it locks on the
 * container.
 */
package net.teldator.webcore.js;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.kercer.kercore.util.KCUtilText;
import com.kercer.kerkee.bridge.KCArgList;
import com.kercer.kerkee.bridge.type.KCJSCallback;
import com.kercer.kerkee.webview.KCWebView;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

/**
 * 管理web中注册的事件列表。
 * <p>
 * 与监听事件相关的API
 * {@link #addEventListener(KCWebView, KCArgList)}
 * </p>
 */
public class WcEvent {

    /**
     * Keyed by webView.hashCode(); each value maps an event name to the callback id last
     * registered for it.
     */
    private static final SparseArray<HashMap<String, Integer>> mEventContainers = new SparseArray<>();

    public static KCJSCallback getCallback(KCWebView webView, String eventName) {
        // A null or empty event name returns null without touching the table.
        if (!KCUtilText.isEmpty(eventName)) {
            int key = webView.hashCode();
            synchronized (mEventContainers) {
                HashMap<String, Integer> map = mEventContainers.get(key);
                if (map != null) {
                    Integer callbackId = map.get(eventName);
                    if (callbackId != null) {
                        // A new KCJSCallback is built from the stored id on each lookup; nothing
                        // is cached.
                        return new KCJSCallback(callbackId.toString());
                    }
                }
            }
        }
        return null;
    }

    /**
     * 调用JS事件
     *
     * @param webView   要执行的WebView
     * @param eventName 要执行的事件名称
     * @param args      调用事件所需要的参数
     * @return 如果录制了该eventName，则返回true；否则返回false。
     */
    public static boolean callEvent(KCWebView webView, String eventName, Object... args) {
        KCJSCallback callback = getCallback(webView, eventName);
        if (callback != null) {
            callback.callbackToJS(webView, args);
            return true;
        } else {
            Logger.w("no such Event or WebView record: %s", eventName);
            return false;
        }
    }

    /**
     * Calls that pass no extra arguments bind to this overload rather than the varargs one, and
     * the page is called back with no arguments.
     */
    public static boolean callEvent(KCWebView webView, String eventName) {
        KCJSCallback callback = getCallback(webView, eventName);
        if (callback != null) {
            callback.callbackToJS(webView);
            return true;
        } else {
            Logger.w("no such Event or WebView record: %s", eventName);
            return false;
        }
    }

    /**
     * 清除某WebView产生的所有事件记录
     * <p>
     * 该函数一般由外部回收webView时进行调用，请勿直接调用，否则会导致之后所有事件调用均失败。
     * </p>
     *
     * @param webView 要清除的WebView
     */
    public static void removeEventInWebView(KCWebView webView) {
        int key = webView.hashCode();
        synchronized (mEventContainers) {
            mEventContainers.remove(key);
        }
    }

    public static void addEventListener(KCWebView webView, KCArgList args) {
        // callbackId must be a decimal integer string; otherwise Integer.valueOf throws
        // NumberFormatException and nothing is recorded.
        int callbackId = Integer.valueOf(args.getString("callbackId"));
        String event = args.getString("event");
        synchronized (mEventContainers) {
            int key = webView.hashCode();
            HashMap<String, Integer> map = mEventContainers.get(key);
            if (map == null) {
                map = new HashMap<>();
                mEventContainers.put(key, map);
            }
            // Registering the same event again replaces the earlier callback id, so only the
            // latest listener gets called.
            map.put(event, callbackId);
        }
        // The fragment is notified after the lock is released, when the event can already be
        // fired.
        Fragment fragment = JsInterfaceUtils.getFragmentOfWebView(webView);
        if (fragment != null && fragment instanceof OnAddJsEventListener) {
            ((OnAddJsEventListener) fragment).onAddJsEvent(event);
        }
    }

    /**
     * 实现该接口的Fragment在收到添加事件时，会回调
     */
    public interface OnAddJsEventListener {
        void onAddJsEvent(String event);
    }

}
