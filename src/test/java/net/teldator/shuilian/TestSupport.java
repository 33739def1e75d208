package net.teldator.shuilian;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.kercer.kerkee.webview.KCWebView;

import net.teldator.shuilian.view.MainActivity;
import net.teldator.shuilian.view.WebTestActivity;
import net.teldator.webcore.ui.core.WebFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the API stand-in in-process, idling until an answer arrives, and a page's call into the bridge. */
public final class TestSupport {
    private static ApiServer server;

    private TestSupport() {
    }

    /** The API stand-in, started once in this process, with the app pointed at it. */
    public static ApiServer api() {
        if (server == null) server = ApiServer.start(0, "1.20");
        DebugVar.debugAPIUrl = server.url();
        return server;
    }

    /** Idles the main looper, its clock moving with real time, until done holds; fails after 15 s. */
    public static void idleUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls a registered page API as a page does (callback id 7) and returns the script then evaluated in the page. */
    public static String callPage(KCWebView webView, String clz, String method, String args) {
        String json = "{\"clz\":\"" + clz + "\",\"method\":\"" + method + "\",\"args\":{\"callbackId\":\"7\""
                + (args.isEmpty() ? "" : "," + args) + "}}";
        webView.getBridgeEntry().onCallNative(json);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** The main screen, once its home tab's page is there. */
    public static ActivityController<MainActivity> home() {
        api();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        frag(c.get());
        return c;
    }

    /** A page screen as the push-window action opens it, with wc_target_url. */
    public static ActivityController<WebTestActivity> web(String url) {
        api();
        Intent intent = new Intent(RuntimeEnvironment.getApplication().getString(R.string.wc_push_window_activity_action))
                .putExtra("wc_target_url", url);
        return Robolectric.buildActivity(WebTestActivity.class, intent).setup();
    }

    /** The web fragment of a screen's first page, once it is there. */
    public static WebFragment frag(FragmentActivity a) {
        idleUntil("page", () -> !a.getSupportFragmentManager().getFragments().isEmpty());
        return (WebFragment) a.getSupportFragmentManager().getFragments().get(0);
    }

    public static KCWebView page(FragmentActivity a) {
        return frag(a).getKCWebView();
    }

    /** The page adds a listener for a native event (callback id 7). */
    public static String listen(KCWebView webView, String event) {
        return callPage(webView, "event", "addEventListener", "\"event\":\"" + event + "\"");
    }
}
