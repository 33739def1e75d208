/*
 * Robolectric tests drive the QR scan screen from the main screen's scan button through to the web
 * page that opens for the scanned invoice. The camera permission answer is fed in by hand, because
 * nothing answers the system request here. Decoded text either finishes the screen with a result
 * or is refused with a toast while the screen stays open. The main screen turns each result code
 * into a web page intent or into nothing. One launch intent, captured from the main screen, is
 * reused for the scan, manual-entry and back-button paths.
 */
package net.teldator.shuilian.view;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import net.teldator.shuilian.R;
import net.teldator.shuilian.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
    /**
     * The grant call and onRequestPermissionsResult both take arrays, so the one permission is
     * kept as a single-element array and index 0 is compared with what setup requested.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    /**
     * Builds and sets up the scan screen. A null grant skips the permission step; every caller
     * passing null has already granted the camera. Otherwise it checks that setup asked for the
     * camera, grants it in the shadow application only when grant is true, then delivers the
     * answer with request code 11.
     */
    private static QrScanActivity open(Intent intent, Boolean grant) {
        QrScanActivity qr = Robolectric.buildActivity(QrScanActivity.class, intent).setup().get();
        if (grant == null) return qr;
        assertEquals(CAMERA[0], shadowOf(qr).getLastRequestedPermission().requestedPermissions[0]);
        Application app = RuntimeEnvironment.getApplication();
        // Granting before the callback makes later permission checks see the camera as allowed; on
        // a denial nothing is granted.
        if (grant) shadowOf(app).grantPermissions(CAMERA);
        qr.onRequestPermissionsResult(11, CAMERA, new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return qr;
    }

    /**
     * Feeds one decoded text that must be refused: the screen has to stay open, and the latest
     * toast text is returned for the caller to compare.
     */
    private static String reject(QrScanActivity qr, String text) {
        qr.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        assertFalse(qr.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void scanOpensInvoiceAddPage() {
        String add = TestSupport.api().url() + "/app/invoice/add";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnScan).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The scan screen is started for a result with request code 10000, and that result is
        // later routed back through the same intent.
        assertEquals(10000, started.requestCode);
        QrScanActivity qr = open(started.intent, true);
        ZXingScannerView camera = (ZXingScannerView) ((FrameLayout) qr.findViewById(R.id.scanLayout)).getChildAt(0);
        // The flash is toggled only after the scanner view has added its preview child.
        TestSupport.idleUntil("camera preview", () -> camera.getChildCount() > 0);
        qr.findViewById(R.id.btnFlash).performClick();
        assertTrue(camera.getFlash());
        assertEquals("关闭灯光", ((Button) qr.findViewById(R.id.btnFlash)).getText().toString());

        // Nine comma-separated fields starting with 01 and 10 are accepted, and the screen
        // finishes with RESULT_OK. The first eight become version, attr, code, num, money, date,
        // check and auth in the expected query, and the ninth, X, is dropped.
        qr.handleResult(new Result("01,10,C1,N2,12.50,20240102,K3,A4,X", null, null, BarcodeFormat.QR_CODE));
        assertTrue(qr.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(qr).getResultIntent());
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.wc_push_window_activity_action), page.getAction());
        assertEquals(add + "?version=01&attr=10&code=C1&num=N2&money=12.50&date=20240102&check=K3&auth=A4",
                page.getStringExtra("wc_target_url"));

        // The manual-entry button returns result code 1011, and the main screen then opens the
        // bare add URL with no query.
        QrScanActivity manual = open(started.intent, null);
        manual.findViewById(R.id.btnEnter).performClick();
        assertEquals(1011, shadowOf(manual).getResultCode());
        shadowOf(main).receiveResult(started.intent, 1011, null);
        assertEquals(add, shadowOf(main).getNextStartedActivity().getStringExtra("wc_target_url"));

        QrScanActivity back = open(started.intent, null);
        back.findViewById(R.id.backIv).performClick();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        // Older starts are cleared so the null check sees only what the cancelled result starts,
        // which is nothing.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void invoiceCodesAndCameraRefusal() {
        // A denial while the rationale flag is unset is answered with an alert dialog; once the
        // flag is set, the same denial only raises a toast.
        QrScanActivity refused = open(new Intent(), false);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("已永久拒绝照相权限"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(CAMERA[0], true);
        refused.onRequestPermissionsResult(11, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("未取得照相权限，无法扫码", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        QrScanActivity qr = open(new Intent(), null);
        // Each of these is refused: a first field other than 01, only seven fields, and second
        // field 03. The last gets a different message from the first two.
        assertEquals("扫描的发票码暂不支持或无效", reject(qr, "02,04,C,N,M,D,K,A"));
        // Toasts are cleared so that the equal message that follows proves the second rejection
        // raised its own toast.
        ShadowToast.reset();
        assertEquals("扫描的发票码暂不支持或无效", reject(qr, "01,04,C,N,M,D,K"));
        assertEquals("该类型的发票暂不支持", reject(qr, "01,03,C,N,M,D,K,A"));
    }
}
