/*
 * Pins CommUtil's file-size formatting, and checks that API and shop URLs switch to
 * DebugVar.debugAPIUrl when it is non-empty.
 */
package net.teldator.shuilian.util;

import net.teldator.shuilian.DebugVar;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CommUtilTest {

    /**
     * Below 1024 the value stays in whole bytes, and KB is whole. MB and GB keep two decimals, cut
     * rather than rounded: 1100000 / 1048576 = 1.049 gives 1.04, and 2200000000 / 1073741824 =
     * 2.049 gives 2.04.
     */
    @Test
    public void fileSizes() {
        assertEquals("1023B", CommUtil.formatFileSize(1023));
        assertEquals("1KB", CommUtil.formatFileSize(1024));
        assertEquals("1023KB", CommUtil.formatFileSize(1024 * 1024 - 1));
        assertEquals("1.50MB", CommUtil.formatFileSize(1572864));
        assertEquals("1.04MB", CommUtil.formatFileSize(1100000));
        assertEquals("1.50GB", CommUtil.formatFileSize(1610612736L));
        assertEquals("2.04GB", CommUtil.formatFileSize(2200000000L));
    }

    @Test
    public void apiAndShopUrls() {
        // debugAPIUrl is static and shared with other tests, so its value is restored in finally.
        String saved = DebugVar.debugAPIUrl;
        try {
            DebugVar.debugAPIUrl = "";
            assertEquals("https://app.example/app/pub/login", CommUtil.getApiUrl("/app/pub/login"));
            assertEquals("https://app.example/mall/index", CommUtil.getShopUrl("/index"));
            DebugVar.debugAPIUrl = "http://localhost:8080";
            assertEquals("http://localhost:8080/app/pub/login", CommUtil.getApiUrl("/app/pub/login"));
            assertEquals("http://localhost:8080/mall/index", CommUtil.getShopUrl("/index"));
        } finally {
            DebugVar.debugAPIUrl = saved;
        }
    }
}
