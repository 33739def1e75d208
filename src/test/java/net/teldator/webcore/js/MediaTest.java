/*
 * Tests voice recording and sound playback through nativeFunc on the home page. When recording
 * permission is denied, both start and stop answer result false. When it is granted, stopRecord
 * returns the recorded file's bytes in Base64 and removes the file. The first play of a url
 * downloads it and reports wait, start, one progress step per second and complete. A second play
 * starts at once, and only one GET reaches the server.
 */
package net.teldator.webcore.js;

import android.Manifest;
import android.content.pm.PackageManager;

import com.kercer.kerkee.webview.KCWebView;

import net.teldator.shuilian.TestSupport;
import net.teldator.shuilian.view.MainActivity;
import net.teldator.webcore.device.AudioRecorder;
import net.teldator.webcore.model.data.file.VoiceFileManager;
import net.teldator.webcore.ui.core.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static net.teldator.webcore.js.NativeDeviceTest.cb;
import static net.teldator.shuilian.TestSupport.home;
import static net.teldator.shuilian.TestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Test
    public void recordVoiceToEvent() throws Exception {
        MainActivity main = home().get();
        KCWebView wv = page(main);
        TestSupport.listen(wv, "voiceRecordEnd");
        TestSupport.callPage(wv, "nativeFunc", "startRecord", "");
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        // The denial is answered later, as the startRecord callback with result false. A
        // stopRecord with no active recording also answers false.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(cb("{\"result\":false}"), shadowOf(wv).getLastEvaluatedJavascript());
        assertEquals(cb("{\"result\":false}"), TestSupport.callPage(wv, "nativeFunc", "stopRecord", ""));

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(cb("{\"result\":true}"), TestSupport.callPage(wv, "nativeFunc", "startRecord", ""));
        // Reads the fragment's private mAudioRecorder to find where the recording is saved.
        // Writing the bytes 1, 2, 3 there gives the Base64 "AQID" (000000 010000 001000 000011
        // maps to A Q I D).
        Field recorder = WebFragment.class.getDeclaredField("mAudioRecorder");
        recorder.setAccessible(true);
        File file = new File(((AudioRecorder) recorder.get(main.getSupportFragmentManager().getFragments().get(0))).getSavedFilePath());
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        String js = TestSupport.callPage(wv, "nativeFunc", "stopRecord", "");
        // The result may be "short" or "success", but the data is the file content either way.
        assertTrue(js, js.matches("ApiBridge\\.onCallback\\(7, \\{\"result\":\"(short|success)\",\"data\":\"AQID\"\\}\\);"));
        assertFalse(file.exists());
    }

    @Test
    public void playSoundDownloadsOnce() {
        KCWebView wv = page(home().get());
        // The nanoTime query makes the url, and so the voice file it maps to, new for this run.
        String url = TestSupport.api().url() + "/files/voice.amr?n=" + System.nanoTime();
        String path = VoiceFileManager.getInstance(wv.getContext()).getVoiceFile(url).getPath();
        // Gives the local path a 2500 ms duration so the shadow player can play it. That length
        // produces progress at seconds 1 and 2 before complete.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2500, 0));
        List<String> seen = new ArrayList<>();
        seen.add(TestSupport.callPage(wv, "nativeFunc", "playSound", "\"url\":\"" + url + "\""));
        TestSupport.idleUntil("played", () -> {
            String js = shadowOf(wv).getLastEvaluatedJavascript();
            // Keeps each new script in order, so a sequence of states can be compared even though
            // only the last script can be read at any time.
            if (!js.equals(seen.get(seen.size() - 1))) seen.add(js);
            return js.contains("complete");
        });
        assertEquals(Arrays.asList(cb("{\"result\":\"wait\"}"), cb("{\"result\":\"start\"}"),
                cb("{\"result\":\"proccess\",\"second\":1}"), cb("{\"result\":\"proccess\",\"second\":2}"),
                cb("{\"result\":\"complete\"}")), seen);

        TestSupport.callPage(wv, "nativeFunc", "playSound", "\"url\":\"" + url + "\"");
        assertEquals(cb("{\"result\":\"start\"}"), shadowOf(wv).getLastEvaluatedJavascript());
        // Counts GET requests for voice.amr carrying this run's n value. A count of 1 shows the
        // second play used the downloaded file.
        long gets = TestSupport.api().requests().stream().filter(r -> r.startsWith("GET /files/voice.amr") && r.contains(url.substring(url.indexOf("n=") + 2))).count();
        assertEquals(1, gets);
    }
}
