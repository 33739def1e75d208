/*
 * Robolectric tests for events that reach the page: action-bar menu and title clicks, activity
 * pause and resume, and connectivity changes. Each one is delivered to a listener registered
 * through TestSupport.listen and checked as the last script the web view evaluated.
 * latestListenerPerPageUntilDestroyed calls WcEvent directly to show that listeners are kept per
 * web view, that a later registration is the one answered, and that nothing is answered once the
 * screen is destroyed.
 */
package net.teldator.webcore.js;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.kercer.kerkee.webview.KCWebView;

import net.teldator.shuilian.R;
import net.teldator.shuilian.TestSupport;
import net.teldator.shuilian.view.WebTestActivity;
import net.teldator.webcore.ui.core.BasicWebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static net.teldator.shuilian.TestSupport.frag;
import static net.teldator.shuilian.TestSupport.listen;
import static net.teldator.shuilian.TestSupport.page;
import static net.teldator.shuilian.TestSupport.web;
import static net.teldator.webcore.js.BasicAndUiFunctionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventTest {
    /**
     * Clicks the view, lets queued work run, and returns the script the web view evaluated last.
     */
    private static String tap(KCWebView wv, View v) {
        v.performClick();
        TestSupport.idleUntil("tap", () -> true);
        return shadowOf(wv).getLastEvaluatedJavascript();
    }

    /** Lays out a list as the screen would and returns its i-th row. */
    public static View row(RecyclerView rv, int i) {
        // Measure specs of 0 are UNSPECIFIED with size 0. Laying out to 1000 by 1000 makes the
        // RecyclerView create its row views. getChildAt returns null when fewer than i+1 rows fit.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        return rv.getChildAt(i);
    }

    @Test
    public void optionMenuAndTitleClicksReachPage() {
        BasicWebFragment f = frag(web("/a").get());
        KCWebView wv = f.getKCWebView();
        View bar = f.getActionBarView().getAsView();
        listen(wv, "menuClick");
        // A text menu shows menuName in wcMenuTv. Tapping it reports only {"type":"text"}.
        TestSupport.callPage(wv, "eventExtend", "setOptionMenu", "\"menuType\":\"text\",\"menuName\":\"Go\"");
        assertEquals("Go", text(bar, R.id.wcMenuTv));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.wcMenuTv).getVisibility());
        assertEquals("ApiBridge.onCallback(7, {\"type\":\"text\"});", tap(wv, bar.findViewById(R.id.wcMenuTv)));
        // setNav with "menu":false hides the text menu again.
        TestSupport.callPage(wv, "uiFunc", "setNav", "\"menu\":false");
        assertEquals(View.GONE, bar.findViewById(R.id.wcMenuTv).getVisibility());

        // The window menu lists the user items first and then the system items. Row 0 is the
        // shareQQ item, so the "refresh" system item is at row 1 and is reported with
        // "group":"sys".
        TestSupport.callPage(wv, "eventExtend", "setOptionMenu", "\"menuType\":\"window\","
                + "\"menuItem\":[{\"type\":\"shareQQ\",\"name\":\"Q\",\"icon\":true}],\"sysMenu\":[\"refresh\"]");
        assertEquals(View.GONE, bar.findViewById(R.id.wcMenuTv).getVisibility());
        bar.findViewById(R.id.wcMenuIv).performClick();
        View cell = row((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), 1);
        assertEquals("刷新", text(cell, R.id.wcTitleTv));
        assertEquals("ApiBridge.onCallback(7, {\"type\":\"window\",\"group\":\"sys\",\"item\":\"refresh\"});",
                tap(wv, cell.findViewById(R.id.wcTitleTv)));

        // The pop menu opens a PopupWindow rather than a dialog. Its first row is the "scan"
        // entry, and the expected payload for it carries "group":"user".
        TestSupport.callPage(wv, "eventExtend", "setOptionMenu", "\"menuType\":\"pop\",\"sysMenu\":[\"scan\"]");
        bar.findViewById(R.id.wcMenuIv).performClick();
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView rv = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.wcMenuRv);
        assertEquals("ApiBridge.onCallback(7, {\"type\":\"pop\",\"group\":\"user\",\"item\":\"scan\"});",
                tap(wv, row(rv, 0)));

        listen(wv, "titleClick");
        // The title listener reports clickType 0 for a click and 1 for a long click. The
        // long-click result is read without idling, so its script is already evaluated when
        // performLongClick returns.
        TestSupport.callPage(wv, "uiFunc", "setNav", "\"title\":\"T\"");
        View title = bar.findViewById(R.id.wcTitleTv);
        assertEquals("ApiBridge.onCallback(7, {\"title\":\"T\",\"clickType\":0});", tap(wv, title));
        title.performLongClick();
        assertEquals("ApiBridge.onCallback(7, {\"title\":\"T\",\"clickType\":1});", shadowOf(wv).getLastEvaluatedJavascript());
    }

    @Test
    public void screenAndNetworkEventsReachPage() {
        ActivityController<WebTestActivity> c = web("/a");
        KCWebView wv = page(c.get());
        listen(wv, "pause");
        listen(wv, "resume");
        listen(wv, "h5NetworkChange");
        c.pause();
        // A pause sends {"type":0} and a resume sends the callback with no argument, each reaching
        // only the listener for its own event.
        assertEquals("ApiBridge.onCallback(7, {\"type\":0});", shadowOf(wv).getLastEvaluatedJavascript());
        c.resume();
        assertEquals("ApiBridge.onCallback(7);", shadowOf(wv).getLastEvaluatedJavascript());
        ConnectivityManager cm = (ConnectivityManager) c.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow's active network is set to connected wifi before the broadcast, so the
        // receiver reads it as isConnected true with networkType "wifi".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        c.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idleUntil("net", () -> true);
        assertEquals("ApiBridge.onCallback(7, {\"isConnected\":true,\"networkType\":\"wifi\"});",
                shadowOf(wv).getLastEvaluatedJavascript());
    }

    @Test
    public void latestListenerPerPageUntilDestroyed() {
        ActivityController<WebTestActivity> c = web("/a");
        KCWebView wv = page(c.get());
        KCWebView other = page(web("/b").get());
        // callEvent returns false while the page has no listener for the event.
        assertFalse(WcEvent.callEvent(wv, "resume"));
        // Registers through the raw bridge JSON (clz, method, args with callbackId and event), so
        // this listener answers with id 3 instead of the helper's 7.
        wv.getBridgeEntry().onCallNative(
                "{\"clz\":\"event\",\"method\":\"addEventListener\",\"args\":{\"callbackId\":\"3\",\"event\":\"resume\"}}");
        assertTrue(WcEvent.callEvent(wv, "resume"));
        assertEquals("ApiBridge.onCallback(3);", shadowOf(wv).getLastEvaluatedJavascript());
        // Registering again for the same event makes the later listener the one answered, so the
        // script now uses id 7.
        listen(wv, "resume");
        assertTrue(WcEvent.callEvent(wv, "resume"));
        assertEquals("ApiBridge.onCallback(7);", shadowOf(wv).getLastEvaluatedJavascript());
        // Listeners belong to one web view. The second page registered nothing, so it gets false.
        assertFalse(WcEvent.callEvent(other, "resume"));
        // Once the screen is destroyed, the page's listeners are gone and callEvent returns false
        // again.
        c.pause().stop().destroy();
        assertFalse(WcEvent.callEvent(wv, "resume"));
    }
}
