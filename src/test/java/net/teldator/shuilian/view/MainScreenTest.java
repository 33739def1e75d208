/*
 * Runs MainActivity against the local ApiServer. It checks that the splash config and image are
 * fetched and cached, that each tab loads its page url, and that returning to a loaded tab reloads
 * it. It also checks that the shop tab opens ShopActivity without staying checked, and that back
 * first goes back in page history, then asks for a second press, then finishes.
 */
package net.teldator.shuilian.view;

import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;

import net.teldator.shuilian.R;
import net.teldator.shuilian.TestSupport;
import net.teldator.shuilian.module.splash.SplashImage;
import net.teldator.shuilian.util.FileUtils;
import net.teldator.shuilian.view.fragment.HomeWebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Robolectric's shadow of the fragment's web view records loaded urls and counts reload and
     * goBack calls.
     */
    private static ShadowWebView web(HomeWebFragment f) {
        return shadowOf((WebView) f.getKCWebView());
    }

    @Test
    public void tabsSplashConfigAndBack() {
        ApiServer api = TestSupport.api();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String config = main.getCacheDir() + "/splash.config";
        // The splash fetch runs in the background, so the test waits until the config file names
        // the downloaded image.
        TestSupport.idleUntil("splash config", () -> FileUtils.readTextFile(config) != null
                && FileUtils.readTextFile(config).contains("splash.jpg"));
        SplashImage splash = JSON.parseObject(FileUtils.readTextFile(config), SplashImage.class);
        assertEquals(main.getCacheDir() + "/splash.jpg", splash.getFile());
        assertTrue(new File(splash.getFile()).length() > 0);
        // The splash post carries the screen width, and the image comes from the server's files
        // path.
        assertTrue(api.requests().toString().contains("POST /app/pub/splash width="));
        assertTrue(api.requests().toString().contains("GET /files/splash.png"));

        assertEquals(api.url() + "/app/index/index", web(main.tab1Fragment).getLastLoadedUrl());
        main.findViewById(R.id.tab_3).performClick();
        assertEquals(api.url() + "/app/ranking/index", web(main.tab3Fragment).getLastLoadedUrl());
        assertTrue(main.tab1Fragment.isHidden());
        main.findViewById(R.id.tab_4).performClick();
        assertEquals(api.url() + "/app/user/center", web(main.tab4Fragment).getLastLoadedUrl());
        main.findViewById(R.id.tab_3).performClick();
        // Tab 3 was loaded earlier, so showing it again reloads its page instead of loading it
        // again; that is one reload so far.
        assertEquals(1, web(main.tab3Fragment).getReloadInvocations());
        main.findViewById(R.id.tab_2).performClick();
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        // The shop tab only starts ShopActivity and is left unchecked.
        assertFalse(main.tab2.isChecked());

        main.findViewById(R.id.tab_1).performClick();
        // Two history entries make the first back press go back in the page. After that there is
        // nothing left to go back to, so the second press shows the exit hint and the third
        // finishes the activity.
        web(main.tab1Fragment).pushEntryToHistory(api.url() + "/app/index/index");
        web(main.tab1Fragment).pushEntryToHistory(api.url() + "/app/invoice/add");
        main.onBackPressed();
        assertEquals(1, web(main.tab1Fragment).getGoBackInvocations());
        main.onBackPressed();
        assertEquals("再次点击返回键退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
