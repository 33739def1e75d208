/*
 * A Robolectric test checks the shop screen's web view. On first load it checks the home URL and
 * the version, platform and token headers; the token is stored before the activity is built, so
 * the header carries it. It then checks that the bottom navigation is visible only for the exact
 * home query, and that back presses go through web history before finishing the screen.
 */
package net.teldator.shuilian.view;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.teldator.shuilian.R;
import net.teldator.shuilian.TestSupport;
import net.teldator.shuilian.util.DataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    @Test
    public void shopPageHeadersNavAndBack() {
        String page = TestSupport.api().url() + "/mall/app/index.php?";
        String home = page + "i=1&c=entry&m=ewei_shopv2&do=mobile";
        DataUtil.setString("token", "tk-shop");
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        WebView wv = shop.shopWebFragment.getKCWebView();
        ShadowWebView web = shadowOf(wv);
        assertEquals(home, web.getLastLoadedUrl());
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        assertEquals("1.20", headers.get("version"));
        assertEquals("android", headers.get("platform"));
        assertEquals("tk-shop", headers.get("token"));

        View nav = shop.findViewById(R.id.navShop);
        WebViewClient client = web.getWebViewClient();
        // Each variant either changes one query parameter or appends r=goods. Each one hides the
        // navigation, and loading home again shows it, so every pass starts from the visible
        // state.
        for (String other : new String[]{"i=2&c=entry&m=ewei_shopv2&do=mobile", "i=1&c=x&m=ewei_shopv2&do=mobile",
                "i=1&c=entry&m=x&do=mobile", "i=1&c=entry&m=ewei_shopv2&do=x", "i=1&c=entry&m=ewei_shopv2&do=mobile&r=goods"}) {
            client.shouldOverrideUrlLoading(wv, page + other);
            assertEquals(other, View.GONE, nav.getVisibility());
            client.shouldOverrideUrlLoading(wv, home);
            assertEquals(View.VISIBLE, nav.getVisibility());
        }

        // With two history entries, the first back press calls goBack once and keeps the screen
        // open; the next one finishes it.
        web.pushEntryToHistory(home);
        client.shouldOverrideUrlLoading(wv, home + "&r=goods");
        web.pushEntryToHistory(home + "&r=goods");
        shop.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(shop.isFinishing());
        shop.onBackPressed();
        assertTrue(shop.isFinishing());
    }
}
