// Stands in for the kerkee JS bridge: the registry, the dispatch of a page's call and the page-side script.
package com.kercer.kerkee.bridge;

import android.util.Log;

import com.kercer.kerkee.bridge.xhr.KCXMLHttpRequest;
import com.kercer.kerkee.browser.KCJSBridge;
import com.kercer.kerkee.webview.KCWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

public class KCApiBridge {
    private static final String TAG = "KCApiBridge";
    private static final KCRegister sRegister = new KCRegister();

    static {
        sRegister.registObject(new KCXMLHttpRequest());
    }

    public static KCRegister getRegister() {
        return sRegister;
    }

    /** Runs a page's call {"clz":name,"method":m,"args":{...}}; call on the main thread. */
    public static void callNative(KCWebView webView, String json) {
        String clz;
        String name;
        JSONObject args;
        try {
            JSONObject call = new JSONObject(json);
            clz = call.getString("clz");
            name = call.getString("method");
            args = call.optJSONObject("args");
        } catch (JSONException e) {
            Log.w(TAG, "bad call dropped: " + json);
            return;
        }
        Object target = sRegister.getJSObject(clz);
        Class<?> cls = target != null ? target.getClass() : null;
        if (cls == null && sRegister.getClass(clz) != null) cls = sRegister.getClass(clz).getJavaClass();
        Method method = cls == null ? null : findMethod(cls, name, target == null);
        if (method == null) {
            Log.w(TAG, "no such method dropped: " + clz + "." + name);
            return;
        }
        try {
            method.setAccessible(true);
            method.invoke(target, webView, new KCArgList(args));
        } catch (IllegalAccessException e) {
            Log.w(TAG, "call dropped: " + clz + "." + name, e);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
            throw new RuntimeException(t);
        }
    }

    private static Method findMethod(Class<?> cls, String name, boolean isStatic) {
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && isBridgeMethod(m, isStatic)) return m;
        }
        return null;
    }

    private static boolean isBridgeMethod(Method m, boolean isStatic) {
        return Arrays.equals(m.getParameterTypes(), new Class<?>[]{KCWebView.class, KCArgList.class})
                && (!isStatic || Modifier.isStatic(m.getModifiers()));
    }

    /** The page-side script: window.ApiBridge (callNative, onCallback) and one JS object per registered name. */
    public static String getPageScript() {
        JSONObject names = new JSONObject();
        putNames(names, sRegister.targets(false), true);
        putNames(names, sRegister.targets(true), false);
        return "(function(){if(window.ApiBridge)return;var cbs={},n=0;"
                + "var B=window.ApiBridge={callNative:function(c,m,a,f){if(typeof a=='function'){f=a;a=null}a=a||{};"
                + "if(f){cbs[++n]=f;a.callbackId=String(n)}"
                + "window." + KCJSBridge.JS_INTERFACE_NAME + ".onCallNative(JSON.stringify({clz:c,method:m,args:a}))},"
                + "onCallback:function(id){var f=cbs[id];if(f)f.apply(null,Array.prototype.slice.call(arguments,1))}};"
                + "var r=" + names + ";Object.keys(r).forEach(function(c){var o=window[c]=window[c]||{};"
                + "r[c].forEach(function(m){o[m]=function(a,f){B.callNative(c,m,a,f)}})})})();";
    }

    /** Each registered name with its bridge methods (static ones for registered classes). */
    private static void putNames(JSONObject names, Map<String, Class<?>> targets, boolean isStatic) {
        try {
            for (Map.Entry<String, Class<?>> e : targets.entrySet()) {
                TreeSet<String> methods = new TreeSet<>();
                for (Method m : e.getValue().getMethods()) {
                    if (isBridgeMethod(m, isStatic)) methods.add(m.getName());
                }
                names.put(e.getKey(), new JSONArray(methods));
            }
        } catch (JSONException e) {
            Log.w(TAG, "page script", e);
        }
    }
}
