/*
 * A Robolectric test of NetworkStateChangReceiver. Each connectivity broadcast is fed straight to
 * onReceive, and the listener is expected to hear the first state and then only changes.
 */
package net.teldator.webcore.ui.receiver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {
    @Test
    public void firstStateThenOnlyChangesAreReported() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<String> seen = new ArrayList<>();
        NetworkStateChangReceiver r = new NetworkStateChangReceiver((c, t) -> seen.add(c + ":" + t));
        // Each row is {type, available}, and type -1 leaves no active network.
        Object[][] states = {{-1, false}, {-1, false}, {ConnectivityManager.TYPE_WIFI, true},
                {ConnectivityManager.TYPE_WIFI, true}, {ConnectivityManager.TYPE_MOBILE, true},
                {ConnectivityManager.TYPE_ETHERNET, true}, {ConnectivityManager.TYPE_WIFI, false}};
        for (Object[] s : states) {
            int type = (Integer) s[0];
            // The boolean goes into ShadowNetworkInfo's availability slot.
            shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, type, 0, (Boolean) s[1], NetworkInfo.State.CONNECTED));
            r.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // The listener gets the receiver's own type codes. Wifi arrives as 2, mobile as 1 and
        // ethernet as 0, and an unavailable wifi arrives as false:-1. The repeated rows add
        // nothing.
        assertEquals(Arrays.asList("false:-1", "true:2", "true:1", "true:0", "false:-1"), seen);
    }
}
