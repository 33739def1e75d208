/*
 * Robolectric tests follow app start and the splash screen's branches. They cover the ad and the
 * phone permission, the upgrade download, install and failure, the token check against the stub
 * API, server errors, offline mode, and the guide pages. Each branch is observed through the next
 * activity the application starts or through the dialog that is showing. Polling runs through
 * TestSupport.idleUntil, so asynchronous work and timers can run between checks. Several tests
 * point DebugVar.debugAPIUrl at a stub server or at a path on it, and they store guide and token
 * values through DataUtil before building the splash to pick which screen follows.
 */
package net.teldator.shuilian.view;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.kercer.kerkee.bridge.KCApiBridge;
import com.kercer.kerkee.bridge.xhr.KCXMLHttpRequestManager;

import net.teldator.shuilian.DebugVar;
import net.teldator.shuilian.MyApp;
import net.teldator.shuilian.R;
import net.teldator.shuilian.TestSupport;
import net.teldator.shuilian.data.TokenTestEvent;
import net.teldator.shuilian.util.DataUtil;
import net.teldator.shuilian.util.FileUtils;
import net.teldator.webcore.Constants;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The longest main-looper step while waiting for the last next screen, in ms. */
    private long longestStep;

    /**
     * Polls started activities until one that is not the system permission request appears, and
     * returns it. While polling it records the longest gap between two polls in longestStep, which
     * callers use to check that the main thread was never stalled.
     */
    private Intent next() {
        Intent[] found = new Intent[1];
        long[] last = {System.currentTimeMillis()};
        longestStep = 0;
        TestSupport.idleUntil("next screen", () -> {
            longestStep = Math.max(longestStep, System.currentTimeMillis() - last[0]);
            last[0] = System.currentTimeMillis();
            Intent i = shadowOf(app).getNextStartedActivity();
            // Permission request intents are skipped because the splash asks for permissions
            // before it moves on, and those starts would otherwise be taken for the next screen.
            if (i != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    private String nextScreen() {
        return next().getComponent().getClassName();
    }

    /**
     * Builds a splash, waits for the screen it opens and destroys it, so that one test can run
     * several splashes one after another.
     */
    private String splashNext() {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        String screen = nextScreen();
        // The show time is waited out without blocking the main thread.
        assertTrue("main thread blocked " + longestStep + " ms", longestStep < 1500);
        c.destroy();
        return screen;
    }

    /**
     * Waits until the latest dialog is showing and has the given text in its title, message or one
     * of its two buttons, then returns that dialog.
     */
    private static Dialog awaitDialog(String text) {
        TestSupport.idleUntil(text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && shows(d, text);
        });
        return ShadowDialog.getLatestDialog();
    }

    private static boolean shows(Dialog d, String text) {
        for (int id : new int[]{android.R.id.title, android.R.id.message, android.R.id.button1, android.R.id.button2}) {
            TextView v = d.findViewById(id);
            if (v != null && text.equals(v.getText().toString())) return true;
        }
        return false;
    }

    private void grantPhone() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void appStart() {
        // The global headers are cleared before onCreate, so the asserted headers can only come
        // from app start.
        KCXMLHttpRequestManager.clearGlobalHeaderData();
        DataUtil.setString("token", "t1");
        // The log is cleared so that the log checks below see only what onCreate wrote.
        ShadowLog.clear();
        ((MyApp) app).onCreate();
        Map<String, String> h = KCXMLHttpRequestManager.getGlobalHeaderData();
        assertEquals("1.20", h.get("version"));
        assertEquals("android", h.get("platform"));
        assertEquals("t1", h.get("token"));
        assertEquals("wx_placeholder_appid", Constants.getShareConfig().getWechatAppId());
        for (String js : new String[]{"basicFunction", "eventExtend", "nativeFunc", "uiFunc", "myExtend"}) {
            assertNotNull(js, KCApiBridge.getRegister().getJSObject(js));
        }
        String logs = ShadowLog.getLogs().toString();
        assertTrue(logs, logs.contains("init appKey=umeng_placeholder_key channel=local"));
        assertTrue(logs, logs.contains("register: no push service here"));
    }

    @Test
    public void splashAdPhonePermissionThenGuideToLogin() {
        String url = TestSupport.api().url() + "/app/index/index";
        // The ad config is written to the cache as JSON with a four-second show time and a window
        // from one hour before now to one hour after, so the ad is current whenever the test runs.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONObject ad = new JSONObject();
        ad.put("file", app.getCacheDir() + "/splash.jpg");
        ad.put("url", url);
        ad.put("openType", 1);
        ad.put("showTime", 4);
        ad.put("startTime", f.format(new Date(System.currentTimeMillis() - 3600000)));
        ad.put("endTime", f.format(new Date(System.currentTimeMillis() + 3600000)));
        FileUtils.writeTextFile(app.getCacheDir() + "/splash.config", ad.toJSONString(), false);
        long start = System.currentTimeMillis();
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity a = c.get();
        // Tapping the ad starts a chooser whose inner intent carries the ad URL, and the phone
        // permission is requested with code 4011.
        a.findViewById(R.id.splashImageView).performClick();
        Intent chooser = next();
        assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        ShadowActivity.PermissionsRequest p = shadowOf(a).getLastRequestedPermission();
        assertEquals(4011, p.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, p.requestedPermissions[0]);
        // The permission dialog pauses the splash; the answer comes before it resumes.
        c.pause();
        a.onRequestPermissionsResult(4011, p.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        c.resume();
        // The permission is not requested again after the resume, because the same request object
        // is still the last one.
        assertSame(p, shadowOf(a).getLastRequestedPermission());
        assertEquals("电话权限被拒绝，某些功能将受限。", ShadowToast.getTextOfLatestToast());
        Intent guide = next();
        // The guide opens only after the full four-second show time has passed since the splash
        // was built. Its clz extra names the login screen as the screen the guide opens after its
        // last page.
        assertTrue(System.currentTimeMillis() - start >= 4000);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), guide.getStringExtra("clz"));
        c.destroy();
    }

    @Test
    public void upgradeDownloadsAndInstallsOrGoesOn() {
        // The stub server's version, 9.0, is the one the upgrade dialog shows.
        ApiServer s = ApiServer.start(0, "9.0");
        try {
            DebugVar.debugAPIUrl = s.url();
            grantPhone();
            ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
            Dialog upgrade = awaitDialog("立即升级");
            assertEquals("9.0", ((TextView) upgrade.findViewById(R.id.upgradeVersion)).getText().toString());
            upgrade.findViewById(android.R.id.button1).performClick();
            // The progress dialog is taken right after the upgrade button is pressed. Once the
            // download ends it is hidden, with its message at 100.00 %, and the dialog about the
            // missing install permission appears.
            Dialog progress = ShadowDialog.getLatestDialog();
            Dialog denied = awaitDialog("权限不足");
            assertFalse(progress.isShowing());
            assertEquals("正在下载更新，已下载 100.00 %",
                    ((TextView) progress.findViewById(android.R.id.message)).getText().toString());
            denied.findViewById(android.R.id.button1).performClick();
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, next().getAction());
            // After install permission is granted, a pause and resume carry on to the install
            // intent for the downloaded package, which must be larger than 300 KiB.
            shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
            c.pause().resume();
            Intent install = next();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(new File(app.getExternalCacheDir(), "update.apk").length() > 300 * 1024);
            // The upgrade dialog is then shown again as a new dialog, and its second button goes
            // on to the guide.
            TestSupport.idleUntil("upgrade again", () -> ShadowDialog.getLatestDialog() != upgrade
                    && shows(ShadowDialog.getLatestDialog(), "下次提醒"));
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
            assertEquals(GuideActivity.class.getName(), nextScreen());
            c.destroy();
        } finally {
            s.stop();
            TestSupport.api();
        }
    }

    @Test
    public void failedUpgradeDownloadGoesOn() {
        ApiServer s = ApiServer.start(0, "9.0");
        try {
            DebugVar.debugAPIUrl = s.url();
            grantPhone();
            // The guide flag set to open skips the guide, so the splash goes straight to login.
            DataUtil.setString("guide", "open");
            ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
            Dialog upgrade = awaitDialog("立即升级");
            // The server is stopped before the upgrade button is pressed, so the download fails;
            // the splash shows a toast and still goes on to login.
            s.stop();
            upgrade.findViewById(android.R.id.button1).performClick();
            assertEquals(LoginActivity.class.getName(), nextScreen());
            assertEquals("更新下载失败", ShadowToast.getTextOfLatestToast());
            c.destroy();
        } finally {
            TestSupport.api();
        }
    }

    @Test
    public void tokenCheck() throws IOException {
        TestSupport.api();
        grantPhone();
        DataUtil.setString("guide", "open");
        // Through the /mall path the splash still opens login when there is no token, and it does
        // the same with a stale one. Only a token from a real stub account leads to the main
        // screen.
        DebugVar.debugAPIUrl = TestSupport.api().url() + "/mall";
        assertEquals(LoginActivity.class.getName(), splashNext());
        TestSupport.api();
        DataUtil.setString("token", "stale");
        assertEquals(LoginActivity.class.getName(), splashNext());
        DataUtil.setString("token", AccountTest.account("13900000003", "pw3"));
        assertEquals(MainActivity.class.getName(), splashNext());

        // The /none path makes the token check fail with an error dialog, and its button finishes
        // the splash.
        DebugVar.debugAPIUrl = TestSupport.api().url() + "/none";
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog error = awaitDialog("服务通讯繁忙，请稍后再试");
        assertTrue(shows(error, "错误提示"));
        error.findViewById(android.R.id.button1).performClick();
        assertTrue(c.get().isFinishing());
        c.destroy();

        TestSupport.api();
        // With no active network the offline dialog appears, and its button opens the wireless
        // settings.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        c = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog offline = awaitDialog("网络似乎有点问题");
        assertTrue(shows(offline, "网络"));
        offline.findViewById(android.R.id.button1).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, next().getAction());
        // An event with code 106 and an upgrade JSON, posted on the default bus, brings up the
        // upgrade dialog showing version 9.1.
        EventBus.getDefault().post(new TokenTestEvent(106, "{\"name\":\"N\",\"version\":\"9.1\",\"size\":1,\"content\":\"c\",\"url\":\"u\"}"));
        assertEquals("9.1", ((TextView) awaitDialog("立即升级").findViewById(R.id.upgradeVersion)).getText().toString());
        c.destroy();
    }

    @Test
    public void guideLastPageOpensChosenScreen() {
        Intent i = new Intent(app, GuideActivity.class).putExtra("clz", MainActivity.class.getName());
        ActivityController<GuideActivity> c = Robolectric.buildActivity(GuideActivity.class, i).setup();
        GuideActivity g = c.get();
        ViewPager pager = (ViewPager) ((ViewGroup) g.findViewById(R.id.guideContent)).getChildAt(0);
        // The guide has three pages; clicking the first starts nothing.
        assertEquals(3, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // After jumping to the last page, the main looper is idled so the pager settles before its
        // children are clicked. Every child is clicked, and only the click that reaches the last
        // page starts the screen named in clz.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int k = 0; k < pager.getChildCount(); k++) pager.getChildAt(k).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertEquals("open", DataUtil.getString("guide"));
        assertTrue(g.isFinishing());
        c.destroy();
    }
}
