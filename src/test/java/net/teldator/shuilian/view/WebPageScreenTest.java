/*
 * Robolectric tests cover the web page screen that the push-window action opens. It loads the
 * target URL, and a page can ask for the params it was pushed with. Resume data is handed to the
 * page once. The logout call clears the token and restarts at login in a fresh task. Each test
 * first checks that the action resolves to WebTestActivity, then reaches the page's KCWebView
 * through the activity's web fragment.
 */
package net.teldator.shuilian.view;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.kercer.kerkee.bridge.xhr.KCXMLHttpRequestManager;
import com.kercer.kerkee.webview.KCWebView;

import net.teldator.shuilian.R;
import net.teldator.shuilian.TestSupport;
import net.teldator.shuilian.util.DataUtil;
import net.teldator.webcore.config.WebCore;
import net.teldator.webcore.ui.DataDeliveryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageScreenTest {
    private final String url = TestSupport.api().url() + "/app/invoice/add";

    /**
     * Builds the intent the way other screens do, with the action string plus the wc_target_url
     * and wc_push_params extras, and asserts that the package manager resolves it to
     * WebTestActivity before launching.
     */
    private ActivityController<WebTestActivity> open(String params) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication().getString(R.string.wc_push_window_activity_action))
                .putExtra("wc_target_url", url).putExtra("wc_push_params", params);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(WebTestActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(WebTestActivity.class, intent).setup();
    }

    @Test
    public void pushWindowActionOpensPageWithParams() {
        KCWebView wv = open("{\"invoice\":\"C1\"}").get().mWebFragment.getKCWebView();
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
        // The page's requestParams call is answered with callback 7, which carries the JSON given
        // as wc_push_params exactly as it was passed.
        assertEquals("ApiBridge.onCallback(7, {\"invoice\":\"C1\"});", TestSupport.listen(wv, "requestParams"));
    }

    @Test
    public void resumeDataIsDeliveredOnce() {
        ActivityController<WebTestActivity> page = open(null);
        KCWebView wv = page.get().mWebFragment.getKCWebView();
        // The page listens for responseParams before the resume data is set, so the pause and
        // resume have a page call to answer.
        TestSupport.listen(wv, "responseParams");
        DataDeliveryManager.getInstance().setResumeData("{\"back\":1}");
        page.pause().resume();
        // A marker script is evaluated after the first delivery. The second resume must leave it
        // as the last script, which shows that the data was not sent again.
        assertEquals("ApiBridge.onCallback(7, {\"back\":1});", shadowOf(wv).getLastEvaluatedJavascript());
        wv.evaluateJavascript("mark", null);
        page.pause().resume();
        assertEquals("mark", shadowOf(wv).getLastEvaluatedJavascript());
    }

    @Test
    public void logoutClearsTokenAndOpensLogin() {
        DataUtil.setString("token", "tk-out");
        // The token is stored both in DataUtil and in the global request headers, so the test can
        // check that logout clears both.
        WebCore.putHttpRequestHeaderGlobalData("token", "tk-out");
        KCWebView wv = open(null).get().mWebFragment.getKCWebView();
        TestSupport.callPage(wv, "myExtend", "logout", "");
        assertNull(DataUtil.getString("token"));
        assertNull(KCXMLHttpRequestManager.getGlobalHeaderData().get("token"));
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Login must start with both NEW_TASK and CLEAR_TASK set; other flags are masked out.
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(task, login.getFlags() & task);
    }
}
