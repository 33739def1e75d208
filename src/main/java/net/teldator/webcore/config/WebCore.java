/*
 * Sets up the library at startup. It configures logging, records the file provider authority,
 * installs activity lifecycle callbacks and registers JavaScript-callable native objects with the
 * kerkee bridge. init should run before other use, since it is what fills Constants. The remaining
 * static methods forward settings to the bridge's XHR manager, its response interceptor, the share
 * config and the cache cleaner hook.
 */
package net.teldator.webcore.config;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.kercer.kerkee.bridge.KCApiBridge;
import com.kercer.kerkee.bridge.KCClass;
import com.kercer.kerkee.bridge.KCJSObject;
import com.kercer.kerkee.bridge.xhr.KCXMLHttpRequest;
import com.kercer.kerkee.bridge.xhr.KCXMLHttpRequestManager;
import com.kercer.kerkee.bridge.xhr.KCXMLHttpResponseInterceptor;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.util.List;

import net.teldator.webcore.Constants;
import net.teldator.webcore.js.JsNativeFunction;
import net.teldator.webcore.js.WcEvent;
import net.teldator.webcore.js.register.JsApiProvider;
import net.teldator.webcore.ui.WcActivityLifecycleCallback;

public class WebCore {

    /**
     * @param context
     * @param logEnabled 是否开启log
     * @param jsApiProvider 由调用者提供调用java的JsApi
     */
    public static void init(@NonNull Context context,
                            boolean logEnabled,
                            @NonNull JsApiProvider jsApiProvider) {
        setupLog(logEnabled);
        // Static state keeps the application context rather than an Activity. The cast below
        // throws ClassCastException if getApplicationContext does not return an Application.
        Context ctx = context.getApplicationContext();
        Constants.init(ctx);
        Application application = (Application) ctx;
        application.registerActivityLifecycleCallbacks(new WcActivityLifecycleCallback());
        registerEventClass();
        registerJsApi(jsApiProvider.getJsApi());
    }

    public static void setDebugMode(boolean debugMode) {
        Constants.setDebugMode(debugMode);
    }

    private static void registerEventClass() {
        // Registers WcEvent under "event" when nothing is there, or when a class with a different
        // simple name holds that slot. Only simple names are compared, not packages.
        KCClass kcc = KCApiBridge.getRegister().getClass("event");
        if (kcc == null) {
            KCApiBridge.getRegister().registClass("event",WcEvent.class);
        } else if (!kcc.getJavaClass().getSimpleName().equals(WcEvent.class.getSimpleName())) {
            KCApiBridge.getRegister().registClass("event",WcEvent.class);
        }
    }

    private static void registerJsApi(final List<KCJSObject> objects) {
        // A provider returning null registers nothing rather than failing.
        if (objects == null) {
            return;
        }
        for (KCJSObject object : objects) {
            registerJsApiObject(object);
        }
    }

    private static void registerJsApiObject(KCJSObject object) {
        // First registration wins: an object whose JS name is already taken is skipped with a
        // warning, not replaced.
        if (KCApiBridge.getRegister().getJSObject(object.getJSObjectName()) == null) {
            Logger.d("JsInterface register succeed, JsObjectName:%s, native class name:%s", object.getJSObjectName(), object.getClass().getSimpleName());
            KCApiBridge.getRegister().registObject(object);
        } else {
            Logger.w("JsInterface already registered before. JsObjectName:%s , native class name:%s", object.getJSObjectName(), object.getClass().getSimpleName());
        }
    }

    private static void setupLog(final boolean logEnabled) {
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(1)
                .methodOffset(0)
                .tag("WcLog").build();
        // isLoggable ignores priority and tag, so logEnabled, captured once here, switches all
        // output of this adapter on or off together.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return logEnabled;
            }
        });
    }

    public static ShareConfig configShare() {
        // Each call returns a new instance, which becomes the global config only once one of its
        // setters is called.
        return new ShareConfig();
    }

    public static void putHttpRequestHeaderGlobalData(@NonNull String key, @NonNull String value) {
        KCXMLHttpRequestManager.putGlobalHeaderData(key, value);
    }

    public static void removeHttpRequestHeaderGlobalData(@NonNull String key) {
        KCXMLHttpRequestManager.removeGlobalHeaderData(key);
    }

    public static void clearHttpRequestHeaderGlobalData() {
        KCXMLHttpRequestManager.clearGlobalHeaderData();
    }

    public static void setXMLHttpRequestResponseInterceptor(KCXMLHttpResponseInterceptor interceptor) {
        KCXMLHttpRequest.setResponseInterceptor(interceptor);
    }

    public static void setAppCacheCleaner(JsNativeFunction.AppCacheCleaner appCacheCleaner) {
        JsNativeFunction.setAppCacheCleaner(appCacheCleaner);
    }

}
