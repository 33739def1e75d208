/*
 * Robolectric tests for the WebCore setup calls: registering extra page-callable objects through
 * init, the shared share-config builder, and global HTTP request headers together with the XHR
 * response interceptor. Each test drives the page through TestSupport.callPage and then checks
 * either the script the web view evaluated last or the headers it sent. The static header map and
 * the interceptor are global, so globalHeadersAndInterceptor clears both before its final checks.
 */
package net.teldator.webcore.config;

import com.kercer.kerkee.bridge.KCArgList;
import com.kercer.kerkee.bridge.KCJSObject;
import com.kercer.kerkee.webview.KCWebView;

import net.teldator.shuilian.TestSupport;
import net.teldator.webcore.Constants;
import net.teldator.webcore.ui.core.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static net.teldator.webcore.js.StorageAndPhotoTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebCoreTest {

    /**
     * Smallest bridge object: the page sees it as "tE", and its ping method answers the page's
     * callback with the string "pong".
     */
    public static class Ping extends KCJSObject {
        @Override
        public String getJSObjectName() {
            return "tE";
        }

        public void ping(KCWebView webView, KCArgList args) {
            // The answer arrives as script evaluated on the given web view, which the test reads
            // back as onCallback(7, "pong").
            args.getCallback().callbackToJS(webView, "pong");
        }
    }

    @Test
    public void initRegistersPageApisFirstWins() {
        KCWebView wv = open().getKCWebView();
        // Registers under "nativeFunc", a name a built-in object already uses. Because version
        // still answers afterwards, the earlier registration is the one kept.
        Ping dup = new Ping() {
            @Override
            public String getJSObjectName() {
                return "nativeFunc";
            }
        };
        // The lambda passed to init lists the extra objects. Both objects go in through one call,
        // and it is the first one that makes "tE" reachable from the page.
        WebCore.init(RuntimeEnvironment.getApplication(), false, () -> Arrays.asList(new Ping(), dup));
        assertEquals("ApiBridge.onCallback(7, \"pong\");", TestSupport.callPage(wv, "tE", "ping", ""));
        assertTrue(TestSupport.callPage(wv, "nativeFunc", "version", "").contains("\"version\""));
    }

    @Test
    public void configShare() {
        assertEquals("wx_placeholder_appid", Constants.getShareConfig().getWechatAppId());
        // The setters chain by returning the same ShareConfig that Constants hands out, so values
        // set here can be seen everywhere.
        ShareConfig c = WebCore.configShare().setQQ("q1").setWeibo("k", "http://cb", "all");
        assertSame(c, Constants.getShareConfig());
        assertEquals("q1", c.getTencentAppId());
        assertEquals("http://cb", c.getWeiboRedirectUrl());
    }

    /**
     * Asks the page's "xhr" object to send to the test server's checkapp path, idles until the
     * last evaluated script contains expect, and returns that script. Only the latest script is
     * checked, so a match followed by another script would not end the wait.
     */
    static String xhr(KCWebView wv, String expect) {
        TestSupport.callPage(wv, "xhr", "send", "\"url\":\"" + TestSupport.api().url() + "/app/pub/checkapp\"");
        TestSupport.idleUntil(expect, () -> String.valueOf(shadowOf(wv).getLastEvaluatedJavascript()).contains(expect));
        return shadowOf(wv).getLastEvaluatedJavascript();
    }

    @Test
    public void globalHeadersAndInterceptor() {
        WebFragment f = open();
        KCWebView wv = f.getKCWebView();
        // The checkapp body depends on this header. With "version" set, the response contains
        // 1000. After the header is removed below, it contains 1001. That difference shows the
        // global headers reach XHR requests.
        WebCore.putHttpRequestHeaderGlobalData("version", "9.9");
        WebCore.putHttpRequestHeaderGlobalData("X-T", "1");
        // Loading the page attaches the global headers as additional HTTP headers on the load,
        // which is where X-T is read back.
        f.setTargetUrl("/app/ranking/index");
        assertEquals("1", shadowOf(wv).getLastAdditionalHttpHeaders().get("X-T"));
        assertTrue(xhr(wv, "\"status\":200").contains("1000"));
        WebCore.removeHttpRequestHeaderGlobalData("version");
        xhr(wv, "1001");
        // The interceptor's return value replaces the text the page receives. The first 12
        // characters of {"code":1001 are the whole fragment, so the page sees seen
        // 200{"code":1001, JSON-escaped inside the script.
        WebCore.setXMLHttpRequestResponseInterceptor((url, status, text) -> "seen " + status + text.substring(0, 12));
        xhr(wv, "seen 200{\\\"code\\\":1001");
        // Null removes the interceptor. Clearing the headers drops every key, so the next load no
        // longer carries X-T.
        WebCore.setXMLHttpRequestResponseInterceptor(null);
        WebCore.clearHttpRequestHeaderGlobalData();
        f.setTargetUrl("/app/ranking/index");
        assertFalse(shadowOf(wv).getLastAdditionalHttpHeaders().containsKey("X-T"));
        assertTrue(TestSupport.api().requests().contains("GET /app/pub/checkapp"));
    }
}
