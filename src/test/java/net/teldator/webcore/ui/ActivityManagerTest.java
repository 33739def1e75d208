/*
 * A Robolectric test of WcActivityManager.gobackToTaskBottom, using four activities created in
 * order, one of which is destroyed before the call.
 */
package net.teldator.webcore.ui;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityManagerTest {

    @Test
    public void backToBottomKeepsTheTasksFirstLiveActivity() throws Exception {
        // Forget the activities earlier tests left in the same task.
        Field f = WcActivityManager.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).create();
        Activity b = Robolectric.buildActivity(Activity.class).create().get();
        Activity c = Robolectric.buildActivity(Activity.class).create().get();
        Activity d = Robolectric.buildActivity(Activity.class).create().get();
        a.destroy();
        // With a destroyed, b survives while c and the activity above it (d) are finished.
        WcActivityManager.getInstance().gobackToTaskBottom(c);
        assertFalse(b.isFinishing());
        assertTrue(c.isFinishing() && d.isFinishing());
    }
}
