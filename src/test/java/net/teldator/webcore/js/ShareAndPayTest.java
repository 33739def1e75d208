/*
 * Robolectric tests that drive the page's nativeFunc bridge with startShare and tradePay calls and
 * check three things: the callback script the bridge returns or evaluates, the activity it starts,
 * and the toast it shows. share builds the argument fragment and hands it to TestSupport.callPage,
 * and shared builds the expected callback through NativeDeviceTest.cb. Some channels answer at
 * once through callPage's return value. Others answer later, so their tests poll the web view's
 * last evaluated script with TestSupport.idleUntil. Each test opens its own home activity and
 * page.
 */
package net.teldator.webcore.js;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.kercer.kerkee.webview.KCWebView;

import net.teldator.shuilian.TestSupport;
import net.teldator.shuilian.view.MainActivity;
import net.teldator.webcore.ui.share.ShareChannel;
import net.teldator.webcore.ui.share.ShareManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static net.teldator.webcore.js.NativeDeviceTest.cb;
import static net.teldator.shuilian.TestSupport.home;
import static net.teldator.shuilian.TestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareAndPayTest {
    /**
     * Webpage-style share content with title, description, url and image, reused as content under
     * different attach kinds to show which fields each kind picks.
     */
    private static final String WEB = "{\"title\":\"T\",\"description\":\"D\",\"url\":\"http://u\",\"image\":\"http://i.png\"}";

    /**
     * content goes through JSONObject.quote, so the JSON text travels as a string value inside the
     * arguments. type and attach are spliced in raw, so they must hold no quotes. The return value
     * is whatever callPage answers at once: a callback script, or null when the channel answers no
     * callback right away.
     */
    private static String share(KCWebView wv, String type, String attach, String content) {
        return TestSupport.callPage(wv, "nativeFunc", "startShare", "\"type\":\"" + type + "\",\"attach\":\"" + attach
                + "\",\"content\":" + JSONObject.quote(content));
    }

    /**
     * The expected callback is spelled with type before succeed. For example, shared("shareSMS",
     * true) wraps {"type":"shareSMS","succeed":true}, and the tests compare it as a whole string.
     */
    private static String shared(String type, boolean ok) {
        return cb("{\"type\":\"" + type + "\",\"succeed\":" + ok + "}");
    }

    @Test
    public void shareBySmsOpensComposer() {
        MainActivity main = home().get();
        KCWebView wv = page(main);
        // The composer is registered with a SENDTO filter for the smsto scheme, so an SMS share
        // intent resolves to an activity in the shadow package manager.
        ComponentName sms = new ComponentName("com.android.mms", "com.android.mms.Compose");
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        pm.addActivityIfNotPresent(sms);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("smsto");
        pm.addIntentFilterForActivity(sms, filter);

        assertEquals(shared("shareSMS", true), share(wv, "shareSMS", "webpage", WEB));
        Intent composer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, composer.getAction());
        assertEquals("T\nD\nhttp://u", composer.getStringExtra("sms_body"));
        // With the same content, an image attach sends only the image url, and a text attach
        // (below) sends only the text field.
        share(wv, "shareSMS", "image", WEB);
        assertEquals("http://i.png", shadowOf(main).getNextStartedActivity().getStringExtra("sms_body"));
        share(wv, "shareSMS", "text", "{\"text\":\"hello\"}");
        assertEquals("hello", shadowOf(main).getNextStartedActivity().getStringExtra("sms_body"));
    }

    @Test
    public void shareToQqAndQzoneReportsQqAbsent() {
        KCWebView wv = page(home().get());
        share(wv, "shareQQ", "music", WEB);
        // The QQ answer comes later, so the test polls until the failure callback is the last
        // evaluated script. The toast carries error code -6.
        TestSupport.idleUntil("qq", () -> shared("shareQQ", false).equals(shadowOf(wv).getLastEvaluatedJavascript()));
        assertEquals("分享失败：[-6]未安装QQ", ShadowToast.getTextOfLatestToast());
        share(wv, "shareQZone", "webpage", WEB);
        TestSupport.idleUntil("qzone", () -> shared("shareQZone", false).equals(shadowOf(wv).getLastEvaluatedJavascript()));
    }

    @Test
    public void shareToWeiboAnswersThroughNewIntent() {
        // The controller is kept so the intent the share starts can be delivered back into the
        // same MainActivity.
        ActivityController<MainActivity> c = home();
        KCWebView wv = page(c.get());
        share(wv, "shareWeibo", "text", "{\"text\":\"hello\"}");
        // Weibo starts an intent aimed at MainActivity itself. Handing it back through newIntent
        // is what makes the page receive the failure callback and the toast.
        Intent back = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        c.newIntent(back);
        assertEquals(shared("shareWeibo", false), shadowOf(wv).getLastEvaluatedJavascript());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weiboShareStartsFromTheSharingScreen() {
        // One manager built on the application context is reused for two activities. The started
        // intent must come from whichever activity each shareText call passes, even after the
        // first one is destroyed.
        ShareManager m = new ShareManager(RuntimeEnvironment.getApplication());
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        m.shareText(ShareChannel.CHANNEL_WEIBO, first.get(), "a", null);
        // Idling the main looper lets posted work run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
        first.destroy();
        ListActivity second = Robolectric.buildActivity(ListActivity.class).setup().get();
        m.shareText(ShareChannel.CHANNEL_WEIBO, second, "b", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ListActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareWithoutWechatOrChannel() {
        KCWebView wv = page(home().get());
        // Without WeChat there is no callback right away (null), only a toast.
        assertNull(share(wv, "shareWechat", "text", "{\"text\":\"hello\"}"));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        share(wv, "shareTimeline", "text", "{\"text\":\"hello\"}");
        // The timeline share shows a second toast, so the count is 2.
        assertEquals(2, ShadowToast.shownToastCount());
        // An unknown type toasts the type name back.
        share(wv, "shareFax", "text", "{}");
        assertEquals("未知的分享渠道：shareFax", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayAnswersUnpaid() {
        KCWebView wv = page(home().get());
        // The alipay result arrives later, so the test polls until any script has been evaluated.
        TestSupport.callPage(wv, "nativeFunc", "tradePay", "\"type\":\"alipay\",\"payInfo\":\"order=1\"");
        TestSupport.idleUntil("alipay", () -> shadowOf(wv).getLastEvaluatedJavascript() != null);
        String js = shadowOf(wv).getLastEvaluatedJavascript();
        // The failure callback carries err 10, and its response is a JSON string, so the nested
        // quotes around resultStatus 4000 come out escaped.
        assertTrue(js, js.startsWith("ApiBridge.onCallback(7, {\"err\":10,\"message\":\"支付失败\",\"response\":"));
        assertTrue(js, js.contains("\\\"resultStatus\\\":\\\"4000\\\""));
    }

    @Test
    public void wxpayWithoutWechat() {
        KCWebView wv = page(home().get());
        // payInfo is itself JSON text, escaped once for the string value and once more for Java.
        TestSupport.callPage(wv, "nativeFunc", "tradePay", "\"type\":\"wxpay\",\"payInfo\":\"{\\\"appid\\\":\\\"wx1\\\"}\"");
        assertEquals("未安装微信，无法使用微信支付", ShadowToast.getTextOfLatestToast());
    }
}
