/*
 * Application subclass that sets up the app process before any screen opens. It registers the
 * JavaScript bridge objects with WebCore and reads the WeChat and Umeng keys from manifest
 * metadata. It adds global HTTP request headers, then starts Umeng analytics and push
 * registration. It also keeps a static reference to itself for code that has no Context of its
 * own.
 */
package net.teldator.shuilian;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import net.teldator.shuilian.js.MyJsApiProvider;
import net.teldator.shuilian.util.CommUtil;
import net.teldator.shuilian.util.DataUtil;
import net.teldator.shuilian.util.LogUtil;
import net.teldator.webcore.config.WebCore;

public class MyApp extends Application {

    private static MyApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getApplication already returns this instance to anything that runs during
        // the rest of onCreate.
        instance = this;

        WebCore.init(this, true, new MyJsApiProvider());

        // If the metadata lookup throws, all three values stay null and are passed to
        // UMConfigure.init as null.
        String umengChannel = null, umengAppKey = null, umengPushSecret = null;
        try {
            ApplicationInfo info = getApplicationContext().getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String wechatId = info.metaData.getString("WECHAT_APPID");
            WebCore.configShare().setWechat(wechatId);

            umengPushSecret = info.metaData.getString("UMENG_PUSH");
            umengAppKey = info.metaData.getString("UMENG_APPKEY");
            umengChannel = info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        //自定义http请求的全局Header
        WebCore.putHttpRequestHeaderGlobalData("version", CommUtil.getVersionName());
        WebCore.putHttpRequestHeaderGlobalData("platform", "android");
        // The token header is sent only when a token was saved earlier; logout clears both the
        // saved token and this header.
        String token = DataUtil.getString("token");
        if (token != null) WebCore.putHttpRequestHeaderGlobalData("token", token);


        //第三方配置
        UMConfigure.init(this, umengAppKey, umengChannel, UMConfigure.DEVICE_TYPE_PHONE, umengPushSecret);
        UMConfigure.setLogEnabled(false);
        UMConfigure.setEncryptEnabled(true);
        // Activity duration tracking is turned off here.
        MobclickAgent.openActivityDurationTrack(false);
        // The outcome is only logged, whether registration succeeds or fails.
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                LogUtil.d(String.format("友盟推送注册成功，DeviceID:%s", deviceToken));
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtil.w("友盟推送注册失败");
            }
        });

    }

    /**
     * Builds a Logger format with the tag pbLog and one method line per entry. The adapter's
     * isLoggable returns false, so every message through it is dropped.
     */
    private static void setupLog() {
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)  // (Optional) Whether to show thread info or not
                .methodCount(1)         // (Optional) How many method line to show
                .methodOffset(0)        // (Optional) Hides internal method calls up to offset
                .tag("pbLog")   // (Optional) Global tag for every log
                .build();

        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });
    }

    /**
     * Returns null until onCreate has run.
     */
    public static MyApp getApplication() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, so classes in secondary dex files can be loaded before
        // onCreate runs.
        MultiDex.install(this);
    }
}
