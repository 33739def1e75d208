/*
 * Tests nativeFunc calls that open a native screen or dialog and then answer the page: scan,
 * contact pick, date picker, network type and version. answer makes the call and builds the
 * activity it started. back feeds that activity's result into MainActivity, which makes the page's
 * callback script. The Contacts provider serves fixed rows so the contact screen has exactly one
 * entry.
 */
package net.teldator.webcore.js;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.kercer.kerkee.webview.KCWebView;

import net.teldator.shuilian.TestSupport;
import net.teldator.shuilian.util.CommUtil;
import net.teldator.shuilian.view.MainActivity;
import net.teldator.webcore.R;
import net.teldator.webcore.ui.core.ContactActivity;
import net.teldator.webcore.ui.core.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static net.teldator.shuilian.TestSupport.home;
import static net.teldator.shuilian.TestSupport.page;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeDeviceTest {

    /**
     * Builds the expected callback script for id 7 around the given JSON text.
     */
    static String cb(String json) {
        return "ApiBridge.onCallback(7, " + json + ");";
    }

    /**
     * Checks that the call started an intent for type, then builds that activity from the same
     * intent so its getIntent matches in back.
     */
    private static <T extends android.app.Activity> T answer(MainActivity main, KCWebView wv, Class<T> type, String method, String args) {
        TestSupport.callPage(wv, "nativeFunc", method, args);
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), asked.getComponent().getClassName());
        return Robolectric.buildActivity(type, asked).setup().get();
    }

    private static String back(MainActivity main, KCWebView wv, android.app.Activity screen) {
        // Hands the screen's result code and data to MainActivity for the request matched by the
        // original intent. The page's answer is then the last script evaluated.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return shadowOf(wv).getLastEvaluatedJavascript();
    }

    @Test
    public void scanToPage() {
        MainActivity main = home().get();
        KCWebView wv = page(main);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity scan = answer(main, wv, ScanActivity.class, "scan", "\"flash\":true");
        TextView flash = scan.findViewById(R.id.btnFlash);
        // One click on the flash button switches its label to the turn-off text.
        flash.performClick();
        assertEquals("关闭灯光", flash.getText().toString());
        // handleResult is called directly with a QR result. The screen toasts success, finishes,
        // and returns the text, which the page gets with err 0.
        scan.handleResult(new Result("INV-1", null, null, BarcodeFormat.QR_CODE));
        assertEquals("扫描成功", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
        assertEquals(cb("{\"err\":0,\"data\":\"INV-1\"}"), back(main, wv, scan));
    }

    @Test
    public void scanWithoutPermissionOrCancelled() {
        MainActivity main = home().get();
        KCWebView wv = page(main);
        ScanActivity scan = answer(main, wv, ScanActivity.class, "scan", "\"flash\":true");
        String[] perms = shadowOf(scan).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, perms[0]);
        // Denying the camera and pressing back answers err 11. With permission granted, pressing
        // back answers err 10, so the two cases can be told apart.
        scan.onRequestPermissionsResult(11, perms, new int[]{PackageManager.PERMISSION_DENIED});
        scan.findViewById(R.id.backIv).performClick();
        assertEquals(cb("{\"err\":11}"), back(main, wv, scan));

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan = answer(main, wv, ScanActivity.class, "scan", "\"flash\":true");
        scan.findViewById(R.id.backIv).performClick();
        assertEquals(cb("{\"err\":10}"), back(main, wv, scan));
    }

    /**
     * Queries whose path ends in "/data" return one name row and one phone row, each tagged with
     * its mimetype. Every other query returns one contact with _id 3.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            if (uri.getPath().endsWith("/data")) {
                MatrixCursor c = new MatrixCursor(new String[]{"data1", "mimetype"});
                c.addRow(new Object[]{"李雷", "vnd.android.cursor.item/name"});
                c.addRow(new Object[]{"13800000001", "vnd.android.cursor.item/phone_v2"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name"});
            c.addRow(new Object[]{3, "李雷"});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactToPage() {
        // Registered under the contacts authority, so the contact screen's queries reach this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        MainActivity main = home().get();
        KCWebView wv = page(main);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactActivity contacts = answer(main, wv, ContactActivity.class, "contact", "");
        ListView list = contacts.findViewById(R.id.ls_contacts);
        assertEquals(1, list.getAdapter().getCount());
        // Picking position 0 answers with that contact's name and phone, taken from the two
        // "/data" rows.
        list.performItemClick(null, 0, 0);
        assertEquals(cb("{\"err\":0,\"name\":\"李雷\",\"mobile\":\"13800000001\"}"), back(main, wv, contacts));
    }

    @Test
    public void datePickerToPage() {
        KCWebView wv = page(home().get());
        // minDate and maxDate are the same instant, so the picker can only land on that value.
        // Model 1 answers with the date part and model 0 with the time part "07:08".
        String bound = "\"minDate\":\"2020-05-06 07:08\",\"maxDate\":\"2020-05-06 07:08\"";
        TestSupport.callPage(wv, "nativeFunc", "datePicker", "\"model\":1," + bound);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted click handling so the callback script is evaluated before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(cb("{\"err\":1,\"date\":\"2020-05-06\"}"), shadowOf(wv).getLastEvaluatedJavascript());

        TestSupport.callPage(wv, "nativeFunc", "datePicker", "\"model\":0," + bound);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(cb("{\"err\":1,\"date\":\"07:08\"}"), shadowOf(wv).getLastEvaluatedJavascript());

        TestSupport.callPage(wv, "nativeFunc", "datePicker", "\"model\":2");
        // Cancelling through the negative button answers err 0 with an empty date. Confirming
        // gives err 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(cb("{\"err\":0,\"date\":\"\"}"), shadowOf(wv).getLastEvaluatedJavascript());
    }

    @Test
    public void networkTypeAndVersion() {
        MainActivity main = home().get();
        KCWebView wv = page(main);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a connected wifi network the page gets "wifi". The version answer carries
        // CommUtil.getVersionName, platform "android" and an empty deviceId.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(cb("{\"networkInfo\":\"wifi\"}"), TestSupport.callPage(wv, "nativeFunc", "getNetworkType", ""));
        assertEquals(cb("{\"version\":\"" + CommUtil.getVersionName() + "\",\"platform\":\"android\",\"deviceId\":\"\"}"),
                TestSupport.callPage(wv, "nativeFunc", "version", ""));
    }
}
