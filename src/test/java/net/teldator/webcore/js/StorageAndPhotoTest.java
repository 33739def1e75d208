/*
 * Robolectric tests for the key-value store, photo picking, phone dialing and the image viewer,
 * all reached through a web page's nativeFunc bridge. open builds the page screen and returns its
 * WebFragment, and call sends a method with its argument fragment. Answers that arrive later are
 * read with awaitJs, which polls the last evaluated script for a key and parses the JSON inside
 * it. choose runs the photo call up to the started picker intent. Each photo test then writes a
 * JPEG where that intent points and feeds a result back with receiveResult, so the bridge goes on
 * to compress, crop or report an error.
 */
package net.teldator.webcore.js;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import net.teldator.shuilian.TestSupport;
import net.teldator.webcore.ui.core.WebFragment;
import net.teldator.webcore.ui.imagepreview.ImagePreviewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorageAndPhotoTest {

    /** The page screen as pushWindow opens it; its web fragment. */
    public static WebFragment open() {
        return TestSupport.frag(TestSupport.web("/app/index/index").get());
    }

    /**
     * Returns callPage's immediate answer, for example "ApiBridge.onCallback(7, \"v1\");" for
     * getKeyValue.
     */
    public static String call(WebFragment f, String method, String args) {
        return TestSupport.callPage(f.getKCWebView(), "nativeFunc", method, args);
    }

    /** The callback's JSON argument once a script containing key has been evaluated. */
    public static JSONObject awaitJs(WebFragment f, String key) throws Exception {
        // String.valueOf turns a missing script into the text "null", so polling does not fail
        // before any script has run.
        TestSupport.idleUntil(key, () -> String.valueOf(js(f)).contains(key));
        String s = js(f);
        // Keeps the text from the first '{' to the last '}'. For example, "ApiBridge.onCallback(7,
        // {\"error\":0});" becomes {"error":0}.
        return new JSONObject(s.substring(s.indexOf('{'), s.lastIndexOf('}') + 1));
    }

    static String js(WebFragment f) {
        return shadowOf(f.getKCWebView()).getLastEvaluatedJavascript();
    }

    /**
     * Fills a side-by-side square with random pixels from a fixed seed, so sizes repeat from run
     * to run and the noise keeps the JPEG large. At side 800 the file passes the 300 KB check
     * below. The stream is closed here, so each call needs a fresh stream.
     */
    static void jpeg(OutputStream out, int side) throws Exception {
        BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(1);
        for (int x = 0; x < side; x++) for (int y = 0; y < side; y++) img.setRGB(x, y, r.nextInt());
        ImageIO.write(img, "jpg", out);
        out.close();
    }

    static Intent choose(WebFragment f, String args, int button) throws Exception {
        // FileProvider caches its roots statically: drop those of an earlier test's files dir.
        Field c = FileProvider.class.getDeclaredField("sCache");
        c.setAccessible(true);
        ((Map<?, ?>) c.get(null)).clear();
        // Both permissions are granted up front, so photo goes straight to its source dialog
        // instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        call(f, "photo", args);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // In these tests the negative button leads to camera capture and the positive one to an
        // album chooser.
        d.getButton(button).performClick();
        TestSupport.idleUntil("picker", () -> true);
        // Taking the intent also removes it from the started-for-result queue, so the next choose
        // or crop step reads a new one.
        return shadowOf(f.getActivity()).getNextStartedActivityForResult().intent;
    }

    @Test
    public void keyValues() {
        WebFragment f = open();
        call(f, "setKeyValue", "\"key\":\"k\",\"value\":\"v1\"");
        // The immediate answer carries the stored value as a JSON string.
        assertEquals("ApiBridge.onCallback(7, \"v1\");", call(f, "getKeyValue", "\"key\":\"k\""));
        call(f, "removeKeyValue", "\"key\":\"k\"");
        // After removal the key reads back as an empty string, not null.
        assertEquals("ApiBridge.onCallback(7, \"\");", call(f, "getKeyValue", "\"key\":\"k\""));
    }

    @Test
    public void photoFromCameraIsCompressed() throws Exception {
        WebFragment f = open();
        Activity a = f.getActivity();
        // Two picks on one page: each answer follows its own dataType.
        Intent cam = choose(f, "\"dataType\":\"fileUrl\"", DialogInterface.BUTTON_NEGATIVE);
        // Writes an 800-pixel JPEG under webcore/image in the external cache dir, using the file
        // name from the capture intent's output uri, before returning RESULT_OK.
        jpeg(new FileOutputStream(new File(a.getExternalCacheDir(), "webcore/image/" + ((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment())), 800);
        shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
        // With dataType fileUrl the answer has no dataUrl.
        assertTrue(awaitJs(f, "fileUrl").isNull("dataUrl"));
        cam = choose(f, "\"dataType\":\"dataUrl\"", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new FileOutputStream(new File(a.getExternalCacheDir(), "webcore/image/" + out.getLastPathSegment())), 800);
        shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
        JSONObject r = awaitJs(f, "dataUrl");
        assertEquals(0, r.getInt("error"));
        assertEquals("camera", r.getString("scene"));
        // originalFileUrl is the raw capture and fileUrl the compressed copy. The checks below
        // require the compressed file to be a smaller .jpg, and dataUrl to be its exact bytes in
        // NO_WRAP Base64.
        File original = new File(r.getString("originalFileUrl"));
        File done = new File(r.getString("fileUrl"));
        assertEquals("photoCaptureCache.jpg", original.getName());
        assertTrue(original.length() > 300 * 1024);
        assertTrue(done.getName().endsWith(".jpg") && done.length() < original.length());
        assertEquals(Base64.encodeToString(Files.readAllBytes(done.toPath()), Base64.NO_WRAP), r.getString("dataUrl"));
    }

    @Test
    public void photoFromAlbumIsCropped() throws Exception {
        WebFragment f = open();
        Activity a = f.getActivity();
        // allowEdit makes the pick go through a crop step after the album returns.
        Intent pick = choose(f, "\"allowEdit\":true", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/5");
        ByteArrayOutputStream img = new ByteArrayOutputStream();
        jpeg(img, 64);
        // Registers the picked content uri with a 64-pixel JPEG, so the bridge can read it.
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(img.toByteArray()));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The crop intent targets UCropActivity. The test writes a 32-pixel JPEG at its output
        // uri's path and returns that uri as the crop result.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        jpeg(new FileOutputStream(cropped.getPath()), 32);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        JSONObject r = awaitJs(f, "fileUrl");
        assertEquals("album", r.getString("scene"));
        // For the album scene, originalFileUrl is the picked content uri and fileUrl is the
        // cropped file's path.
        assertEquals(picked.toString(), r.getString("originalFileUrl"));
        assertEquals(cropped.getPath(), r.getString("fileUrl"));
        assertTrue(r.isNull("dataUrl"));
    }

    @Test
    public void photoFromAlbumAsPicked() throws Exception {
        WebFragment f = open();
        Activity a = f.getActivity();
        // As on a device, content that is no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Uri broken = Uri.parse("content://media/external/images/media/6");
        shadowOf(a.getContentResolver()).registerInputStream(broken, new ByteArrayInputStream("not an image".getBytes()));
        Intent pick = choose(f, "", DialogInterface.BUTTON_POSITIVE);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(broken));
        // Content that does not decode is answered with error 110.
        assertEquals(110, awaitJs(f, "error").getInt("error"));
        // No quality given: the picked image is saved at 80, not at 0.
        ByteArrayOutputStream img = new ByteArrayOutputStream();
        jpeg(img, 200);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(img.toByteArray()));
        pick = choose(f, "", DialogInterface.BUTTON_POSITIVE);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The saved file must exceed half the 200-pixel source's byte size.
        assertTrue(new File(awaitJs(f, "fileUrl").getString("fileUrl")).length() > img.size() / 2);
    }

    @Test
    public void photoRules() throws Exception {
        WebFragment f = open();
        Intent cam = choose(f, "\"imageFormat\":\"png\"", DialogInterface.BUTTON_NEGATIVE);
        // imageFormat sets the capture file's extension.
        assertEquals("photoCaptureCache.png", ((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        cam = choose(f, "\"imageFormat\":\"/../../x\"", DialogInterface.BUTTON_NEGATIVE);
        // A format holding path pieces falls back to the .jpg name.
        assertEquals("photoCaptureCache.jpg", ((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        shadowOf(f.getActivity()).receiveResult(cam, Activity.RESULT_CANCELED, null);
        // A cancelled capture is answered with error 10.
        assertEquals(10, awaitJs(f, "error").getInt("error"));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
        call(f, "photo", "");
        ShadowActivity.PermissionsRequest req = shadowOf(f.getActivity()).getLastRequestedPermission();
        // The result grants -1 (denied) for the first requested permission and 0 (granted) for the
        // second. A denial among them is answered with error 11.
        f.getActivity().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{-1, 0});
        assertEquals(11, awaitJs(f, "error").getInt("error"));
    }

    @Test
    public void callTelephone() {
        WebFragment f = open();
        // Until an activity resolves ACTION_DIAL for tel:10086, the answer is error 12.
        assertEquals("ApiBridge.onCallback(7, {\"error\":12});", call(f, "callTelephone", "\"num\":\"10086\""));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dial";
        // A ResolveInfo is registered for that exact intent, after which the call answers error 0
        // and starts the dial intent.
        shadowOf(f.getActivity().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10086")), dialer);
        assertEquals("ApiBridge.onCallback(7, {\"error\":0});", call(f, "callTelephone", "\"num\":\"10086\""));
        Intent dial = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void imageViewer() {
        WebFragment f = open();
        // The n query gives three distinct urls for the same image on the test API server.
        String u = TestSupport.api().url() + "/files/image.png?n=";
        call(f, "imageViewer", "\"init\":1,\"images\":[{\"url\":\"" + u + "0\"},{\"url\":\"" + u + "1\"},{\"url\":\"" + u + "2\"}]");
        Intent i = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), i.getComponent().getClassName());
        ImagePreviewActivity p = Robolectric.buildActivity(ImagePreviewActivity.class, i).setup().visible().get();
        // The pager is the first child of the content view.
        ViewPager vp = (ViewPager) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, vp.getAdapter().getCount());
        // init 1 opens the viewer at the second image.
        assertEquals(1, vp.getCurrentItem());
        // Polls until the pager holds three children and the images on both sides of item 1 have
        // drawables.
        TestSupport.idleUntil("images", () -> vp.getChildCount() == 3
                && ((ImageView) vp.getChildAt(0)).getDrawable() != null && ((ImageView) vp.getChildAt(2)).getDrawable() != null);
    }
}
