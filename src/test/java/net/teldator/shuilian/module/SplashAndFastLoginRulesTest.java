/*
 * Checks three things: the splash loader's time-window rules, the splash downloader's handling of
 * an error reply, and the error text FastBlock builds from token-failure messages. The tests use a
 * config and an image file in the app's cache directory and the shared local ApiServer.
 */
package net.teldator.shuilian.module;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;

import net.teldator.shuilian.module.fastlogin.FastBlock;
import net.teldator.shuilian.module.fastlogin.IFastLoginListener;
import net.teldator.shuilian.TestSupport;
import net.teldator.shuilian.module.splash.DownloadSplashImage;
import net.teldator.shuilian.module.splash.SplashImage;
import net.teldator.shuilian.module.splash.SplashLoader;
import net.teldator.shuilian.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashAndFastLoginRulesTest {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The config file that splash overwrites with a single JSON record before each load.
     */
    private final String config = app.getCacheDir() + "/splash.config";
    private final File image = new File(app.getCacheDir(), "splash.jpg");

    /**
     * Formats now plus offset as yyyy-MM-dd HH:mm:ss in the default time zone; for example,
     * at(-HOUR) is one hour ago.
     */
    private static String at(long offset) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offset));
    }

    /**
     * Replaces the config with one entry that points at the shared image, uses flag f1 and the
     * given window, then reads it back with a new loader.
     */
    private SplashImage splash(String start, String end) {
        JSONObject ad = new JSONObject();
        ad.put("file", image.getPath());
        ad.put("flag", "f1");
        ad.put("startTime", start);
        ad.put("endTime", end);
        FileUtils.writeTextFile(config, ad.toJSONString(), false);
        return new SplashLoader(app).getSplashImage();
    }

    @Test
    public void splashTimeWindowAndExpiry() throws IOException {
        // createNewFile returns true only when the file was absent. The config has not been
        // written yet, so the first load yields null.
        assertTrue(image.createNewFile());
        assertNull(new SplashLoader(app).getSplashImage());
        // A window around now yields the entry. A null start with an empty end also yields it, so
        // missing bounds count as open. A start in another date format yields null.
        assertEquals("f1", splash(at(-HOUR), at(HOUR)).getFlag());
        assertEquals("f1", splash(null, "").getFlag());
        assertNull(splash("2020/01/01", null));
        // A window that has not started yet yields null but keeps both the image and the config.
        assertNull(splash(at(HOUR), at(2 * HOUR)));
        assertTrue(image.exists());
        assertFalse(FileUtils.readTextFile(config).isEmpty());
        // Only a window that has already ended deletes the image and empties the config.
        assertNull(splash(at(-2 * HOUR), at(-HOUR)));
        assertFalse(image.exists());
        assertEquals("", FileUtils.readTextFile(config));
    }

    @Test
    public void splashImageErrorStatusIsNoImage() throws Exception {
        SplashImage ad = new SplashImage();
        // The query asks for zero width and height, and the test expects the server to answer it
        // with an error status.
        String url = TestSupport.api().url() + "/files/splash.png?width=0&height=0";
        ad.setFile(url);
        // The download reports from another thread, so the latch waits up to 15 s for either
        // callback.
        CountDownLatch done = new CountDownLatch(1);
        String[] got = new String[1];
        new DownloadSplashImage(ad).start(image.getPath(), new DownloadSplashImage.DownLoadListener() {
            public void error(SplashImage splashImage, String message) {
                got[0] = "error";
                done.countDown();
            }

            public void success(SplashImage splashImage) {
                got[0] = "success";
                done.countDown();
            }
        });
        assertTrue(done.await(15, TimeUnit.SECONDS));
        assertEquals("error", got[0]);
        // On error the ad keeps its remote url, and no file is left at the target path.
        assertEquals(url, ad.getFile());
        assertFalse(image.exists());
    }

    @Test
    public void tokenFailureText() {
        final List<String> errors = new ArrayList<>();
        FastBlock block = new FastBlock(app);
        block.setFastLoginListener(new IFastLoginListener() {
            public void before() {
            }

            public void success(String data) {
            }

            public void error(int code, String message) {
                errors.add(message);
            }

            public void complete() {
            }
        });
        // Each failure message is the cmcc prefix followed by one rest. In order, the expected
        // texts are: resultMsg with the code when resultDesc is absent (m[-1]); resultDesc in
        // preference to resultMsg (d[5]); the fallback text with the code when neither is given;
        // the fallback with E for the non-JSON busy; and the bare fallback for a blank rest.
        String[] rests = {"{\"resultCode\":\"-1\",\"resultMsg\":\"m\"}",
                "{\"resultCode\":\"5\",\"resultMsg\":\"m\",\"resultDesc\":\"d\"}", "{\"resultCode\":\"7\"}", "busy", " "};
        for (String rest : rests) {
            JSONObject failed = new JSONObject();
            failed.put("vendorName", "cmcc");
            failed.put("message", "cmcc 获得的手机授权码失败：" + rest);
            block.onTokenFailed(failed.toJSONString());
        }
        String text = "认证失败，请使用账号和密码登录";
        assertEquals(Arrays.asList("m[-1]", "d[5]", text + "[7]", text + "E", text), errors);
    }
}
