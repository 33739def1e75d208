package net.teldator.shuilian;

import android.support.v4.app.Fragment;

import com.kercer.kerkee.webview.KCWebView;

import net.teldator.shuilian.view.MainActivity;
import net.teldator.webcore.ui.core.BasicWebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void pageVersion() {
        TestSupport.api();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleUntil("tab", () -> !main.getSupportFragmentManager().getFragments().isEmpty());
        Fragment f = main.getSupportFragmentManager().getFragments().get(0);
        KCWebView wv = (KCWebView) f.getView().findViewById(R.id.kcWebView);
        String js = TestSupport.callPage(wv, "nativeFunc", "version", "");
        System.out.println("JS: " + js);
        assertTrue(js.contains("ApiBridge.onCallback(7"));
    }
}
