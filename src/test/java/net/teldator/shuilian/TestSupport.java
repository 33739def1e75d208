package net.teldator.shuilian;

import android.os.Looper;

import com.kercer.kerkee.webview.KCWebView;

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
}
