/*
 * Robolectric tests for the page's "basicFunction" and "uiFunc" bridge calls. They cover opening
 * and closing web screens with parameters passed between them, opening external URLs, exiting the
 * web screens, and driving the action bar, toast, alert, confirm and loading dialogs. Each test
 * calls the bridge with TestSupport.callPage, then checks the Android result (a started intent, a
 * finishing activity, view state) and the callback script evaluated in the web view.
 */
package net.teldator.webcore.js;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.kercer.kerkee.webview.KCWebView;

import net.teldator.shuilian.R;
import net.teldator.shuilian.TestSupport;
import net.teldator.shuilian.util.CommUtil;
import net.teldator.shuilian.view.MainActivity;
import net.teldator.shuilian.view.WebTestActivity;
import net.teldator.webcore.ui.WcActivityManager;
import net.teldator.webcore.ui.core.BasicWebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static net.teldator.shuilian.TestSupport.frag;
import static net.teldator.shuilian.TestSupport.home;
import static net.teldator.shuilian.TestSupport.listen;
import static net.teldator.shuilian.TestSupport.page;
import static net.teldator.shuilian.TestSupport.web;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BasicAndUiFunctionTest {
    /**
     * Action that pushWindow puts on the intent it starts.
     */
    static final String PUSH = "net.teldator.shuilian.action.PUSH_WINDOW";

    /**
     * Reads the text of the view with this id under root. A missing view gives a
     * NullPointerException, and a view that is not a TextView gives a ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void pushWindowOpensPageWithParams() {
        MainActivity main = home().get();
        KCWebView wv = page(main);
        // With both url and params, pushWindow starts an intent. The params come back to the new
        // page when that page listens for requestParams.
        TestSupport.callPage(wv, "basicFunction", "pushWindow", "\"url\":\"/app/x\",\"params\":{\"a\":1}");
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(PUSH, i.getAction());
        // Robolectric does not launch started activities itself, so the test builds the pushed
        // screen from the captured intent.
        WebTestActivity pushed = Robolectric.buildActivity(WebTestActivity.class, i).setup().get();
        KCWebView wv2 = page(pushed);
        // The relative url is resolved against the API base through CommUtil.getApiUrl before it
        // is loaded.
        assertEquals(CommUtil.getApiUrl("/app/x"), shadowOf(wv2).getLastLoadedUrl());
        assertEquals("ApiBridge.onCallback(7, {\"a\":1});",
                listen(wv2, "requestParams"));

        // Without a url, pushWindow starts nothing.
        TestSupport.callPage(wv, "basicFunction", "pushWindow", "\"params\":{\"a\":1}");
        assertNull(shadowOf(main).getNextStartedActivity());
        // Removing WebTestActivity from the package manager means the push intent resolves to
        // nothing. No activity starts, and the user gets the not-found toast instead.
        shadowOf(main.getPackageManager()).removeActivity(new ComponentName(main, WebTestActivity.class));
        TestSupport.callPage(wv, "basicFunction", "pushWindow", "\"url\":\"/app/x\"");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("没有找到对应页面", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popWindowHandsDataToPageBelow() {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class);
        TestSupport.api();
        // The lower page registers for responseParams, then is paused and stopped as a new screen
        // opens on top of it, the same order as a real push.
        KCWebView below = page(mc.setup().get());
        listen(below, "responseParams");
        mc.pause().stop();
        WebTestActivity top = web("/app/y").get();
        // popWindow finishes the top screen. Its data reaches the lower page only once that page's
        // activity restarts and resumes.
        TestSupport.callPage(page(top), "basicFunction", "popWindow", "\"ok\":\"yes\"");
        assertTrue(top.isFinishing());
        mc.restart().resume();
        // The regex allows other keys around "ok":"yes", so the object delivered can hold more
        // fields than the popped data.
        assertTrue(shadowOf(below).getLastEvaluatedJavascript(), shadowOf(below).getLastEvaluatedJavascript()
                .matches("ApiBridge\\.onCallback\\(7, \\{.*\"ok\":\"yes\".*\\}\\);"));
    }

    @Test
    public void openInBrowserAndExitApp() throws Exception {
        // Nulls the manager's static sInstance field by reflection before any screen is opened, so
        // its state does not carry over from earlier tests in the same process.
        Field f = WcActivityManager.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        MainActivity main = home().get();
        KCWebView wv = page(main);
        // A non-http scheme such as ftp starts nothing. An https url opens an ACTION_VIEW intent
        // carrying that url.
        TestSupport.callPage(wv, "basicFunction", "openInBrowser", "\"url\":\"ftp://h/f\"");
        assertNull(shadowOf(main).getNextStartedActivity());
        TestSupport.callPage(wv, "basicFunction", "openInBrowser", "\"url\":\"https://h/p\"");
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://h/p", i.getDataString());

        WebTestActivity a = web("/a").get();
        WebTestActivity b = web("/b").get();
        // exitApp called from screen b finishes both web screens, a and b, while MainActivity
        // stays open.
        TestSupport.callPage(page(b), "basicFunction", "exitApp", "");
        assertTrue(a.isFinishing() && b.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void setNavDrivesActionBar() {
        WebTestActivity a = web("/a").get();
        BasicWebFragment f = frag(a);
        KCWebView wv = f.getKCWebView();
        // The shadow web view loads nothing, so the client's page-finished callback is called
        // directly before setNav.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "/a");
        // The hex strings map to exact colours: "#ff0000" becomes Color.RED for the bar background
        // and "#00ff00" becomes Color.GREEN for the title text.
        TestSupport.callPage(wv, "uiFunc", "setNav",
                "\"title\":\"T\",\"bgcolor\":\"#ff0000\",\"color\":\"#00ff00\",\"back\":true,\"close\":true");
        View bar = f.getActionBarView().getAsView();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.actionLayout).getVisibility());
        assertEquals(Color.RED, ((ColorDrawable) bar.findViewById(R.id.actionLayout).getBackground()).getColor());
        assertEquals("T", text(bar, R.id.wcTitleTv));
        assertEquals(Color.GREEN, ((TextView) bar.findViewById(R.id.wcTitleTv)).getCurrentTextColor());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.wcCloseIv).getVisibility());
        bar.findViewById(R.id.wcCloseIv).performClick();
        assertTrue(a.isFinishing());

        WebTestActivity b = web("/b").get();
        View bar2 = frag(b).getActionBarView().getAsView();
        // "back":false only hides the icon. performClick still runs its handler, which goes back
        // in the web history when canGoBack is true and otherwise finishes the activity.
        TestSupport.callPage(page(b), "uiFunc", "setNav", "\"back\":false");
        assertEquals(View.GONE, bar2.findViewById(R.id.wcBackIv).getVisibility());
        shadowOf(page(b)).setCanGoBack(true);
        bar2.findViewById(R.id.wcBackIv).performClick();
        assertEquals(1, shadowOf(page(b)).getGoBackInvocations());
        shadowOf(page(b)).setCanGoBack(false);
        bar2.findViewById(R.id.wcBackIv).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void toastAlertConfirmAndLoading() {
        WebTestActivity a = web("/a").get();
        KCWebView wv = page(a);
        // The duration "fast" maps to Toast.LENGTH_SHORT.
        TestSupport.callPage(wv, "uiFunc", "toast", "\"content\":\"hi\",\"duration\":\"fast\"");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        TestSupport.callPage(wv, "uiFunc", "alert", "\"title\":\"A\",\"msg\":\"M\",\"button\":\"Got\"");
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("M", shadowOf(alert).getMessage().toString());
        // The alert's single button is the negative button and carries the "button" text. Clicking
        // it answers the callback with no argument.
        assertEquals("Got", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idleUntil("alert", () -> true);
        assertEquals("ApiBridge.onCallback(7);", shadowOf(wv).getLastEvaluatedJavascript());

        // Paired by index: button1, the positive button, answers "ok", and button2, the negative
        // button, answers "cancel". Each loop pass opens a new confirm dialog.
        String[] answers = {"ok", "cancel"};
        int[] buttons = {android.R.id.button1, android.R.id.button2};
        for (int k = 0; k < 2; k++) {
            TestSupport.callPage(wv, "uiFunc", "confirm", "\"msg\":\"Sure?\"");
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals("Sure?", text(d.getWindow().getDecorView(), android.R.id.message));
            d.findViewById(buttons[k]).performClick();
            TestSupport.idleUntil("confirm", () -> true);
            assertFalse(d.isShowing());
            assertEquals("ApiBridge.onCallback(7, \"" + answers[k] + "\");", shadowOf(wv).getLastEvaluatedJavascript());
        }

        // The loading dialog shows the info text. A later setLoading with show false dismisses
        // that same dialog instead of opening another.
        TestSupport.callPage(wv, "uiFunc", "setLoading", "\"show\":true,\"info\":\"Wait\"");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Wait", text(loading.getWindow().getDecorView(), android.R.id.message));
        TestSupport.callPage(wv, "uiFunc", "setLoading", "\"show\":false");
        assertFalse(loading.isShowing());
    }
}
