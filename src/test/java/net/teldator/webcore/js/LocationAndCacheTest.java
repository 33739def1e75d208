/*
 * Tests page-driven continuous location and cache clearing, using the call, awaitJs and js helpers
 * from StorageAndPhotoTest. continuousLocation goes through a denied permission, a granted start,
 * fix delivery, the provider being disabled and enabled, stopping, and listener removal when the
 * screen is destroyed. clearCache checks that one clearCache call empties the web view's disk
 * cache, the cookies and the image cache files, and runs the app's cache-cleaner hook once.
 */
package net.teldator.webcore.js;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.CookieManager;

import net.teldator.shuilian.TestSupport;
import net.teldator.shuilian.view.WebTestActivity;
import net.teldator.webcore.config.WebCore;
import net.teldator.webcore.ui.core.WebFragment;
import net.teldator.webcore.util.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static net.teldator.webcore.js.StorageAndPhotoTest.awaitJs;
import static net.teldator.webcore.js.StorageAndPhotoTest.call;
import static net.teldator.webcore.js.StorageAndPhotoTest.js;
import static net.teldator.webcore.js.StorageAndPhotoTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationAndCacheTest {

    @Test
    public void continuousLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<WebTestActivity> screen = TestSupport.web("/app/index/index");
        WebFragment f = TestSupport.frag(screen.get());
        // Denying both permissions makes the start call ask the activity. Answering with -1, the
        // PERMISSION_DENIED value, for each permission makes the page receive err 13.
        shadowOf(app).denyPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        call(f, "startContinuousLocation", "\"type\":\"s1\",\"interval\":\"1000\"");
        ShadowActivity.PermissionsRequest req = shadowOf(f.getActivity()).getLastRequestedPermission();
        f.getActivity().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{-1, -1});
        assertEquals(13, awaitJs(f, "err").getInt("err"));

        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        call(f, "startContinuousLocation", "\"type\":\"s2\",\"interval\":\"1000\"");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(30.5);
        l.setLongitude(114.25);
        // A simulated GPS fix at latitude 30.5, longitude 114.25 reaches the page with err 0 and
        // the type "s2" given at start.
        shadowOf(lm).simulateLocation(l);
        JSONObject r = awaitJs(f, "114.25");
        assertEquals(0, r.getInt("err"));
        assertEquals("s2", r.getString("type"));
        assertEquals(30.5, r.getDouble("latitude"), 0);
        // Disabling the provider reports err 10 with longitude 0. Enabling it again reports err
        // 11.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(10, awaitJs(f, "\"longitude\":0").getInt("err"));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TestSupport.idleUntil("enabled", () -> js(f).contains("\"err\":11"));

        // The stop answer keeps the key spelled "sucecss". After a later fix, the stop answer is
        // still the last script, so no location was delivered after stopping.
        assertEquals("ApiBridge.onCallback(7, {\"sucecss\":true});", call(f, "stopContinuousLocation", ""));
        shadowOf(lm).simulateLocation(l);
        TestSupport.idleUntil("stopped", () -> true);
        assertTrue(js(f).contains("sucecss"));
        // A fresh start followed by destroying the screen must leave the LocationManager with no
        // update listeners.
        call(f, "startContinuousLocation", "\"type\":\"s3\",\"interval\":\"1000\"");
        screen.destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void clearCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebFragment f = open();
        String url = TestSupport.api().url();
        CookieManager.getInstance().setCookie(url, "SID=1");
        File cached = new File(FileUtils.getImageCacheDirectory(app), "x.jpg");
        assertTrue(cached.createNewFile());
        // A one-element array lets the lambda count its calls, since a captured local must be
        // effectively final.
        int[] cleaned = {0};
        WebCore.setAppCacheCleaner(() -> cleaned[0]++);
        assertEquals("ApiBridge.onCallback(7, {\"error\":0});", call(f, "clearCache", ""));
        // The global cleaner hook is reset straight after the call, before the assertions that
        // could fail.
        WebCore.setAppCacheCleaner(null);
        assertTrue(shadowOf(f.getKCWebView()).didClearCacheIncludeDiskFiles());
        assertNull(CookieManager.getInstance().getCookie(url));
        assertFalse(cached.exists());
        assertEquals(1, cleaned[0]);
    }
}
