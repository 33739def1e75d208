/*
 * Shows a camera scanner that reads invoice QR codes and returns them to the caller as an activity
 * result. initView builds a ZXingScannerView whose custom viewfinder draws hint text and, on its
 * first draw, posts a delayed message that reveals the action layout. onStart either starts the
 * camera or asks for camera permission through EasyPermissions, whose callbacks start scanning or
 * explain the denial. handleResult splits the decoded text on commas and accepts only version "01"
 * with at least eight fields and attribute code 01, 04, 10 or 11. It returns an InvoiceData extra;
 * any other text shows a toast and resumes scanning after one second.
 */
package net.teldator.shuilian.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.zxing.Result;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import net.teldator.shuilian.R;
import net.teldator.shuilian.data.InvoiceData;
import net.teldator.webcore.util.ToastUtils;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class QrScanActivity extends BaseActivity implements
        ZXingScannerView.ResultHandler, EasyPermissions.PermissionCallbacks {
    /**
     * Request code attached to the camera permission request; the permission callbacks below do
     * not check it.
     */
    private static final int RP_CAMERA = 11;
    @BindView(R.id.actionLayout)
    RelativeLayout actionLayout;
    @BindView(R.id.btnFlash)
    Button btnFlash;
    private ZXingScannerView scanView;
    private MyHandler mHandler;

    /**
     * Torch state kept only here, starting off and flipped on each flash click; it is not read
     * back from the scanner.
     */
    boolean curFlashStatus = false;

    public static final String RESULT_SCAN_RESULT = "scanResult";
    /**
     * Same key as the literal that startScanCamera writes.
     */
    public static final String RESULT_NO_PERMISSION = "noPermission";

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // 设置共同沉浸式样式
        mImmersionBar.statusBarColor(R.color.statusBarColor).fitsSystemWindows(true).init();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_qr_scan_activity;
    }

    @Override
    protected void initView() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        Intent intent = getIntent();
        // Optional extras: a non-empty "tips" replaces the default hint, and "flash" defaults to
        // true, so the flash button stays visible unless the caller passes false.
        final String tips = intent.getStringExtra("tips");
        final boolean flash = intent.getBooleanExtra("flash", true);

        // Captures actionLayout now, so that view must already be bound when initView runs, or
        // handleMessage will fail later.
        mHandler = new MyHandler(this.actionLayout);
        scanView = new ZXingScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                MyViewFinder view = new MyViewFinder(context);
                if (tips != null && tips.length() > 0)
                    view.setMSG(tips);
                else
                    view.setMSG("将二维码/条形码放入框内，即可自动扫描");
                view.setHandler(QrScanActivity.this.mHandler);
                return view;
            }
        };
        // Only on devices reporting this manufacturer, the aspect tolerance is raised to 0.5,
        // which lets the scanner accept preview sizes whose ratio is further from the view's.
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            scanView.setAspectTolerance(0.5f);
        }
        scanView.setAutoFocus(true);

        if (flash) {
            btnFlash.setVisibility(View.VISIBLE);
        } else {
            btnFlash.setVisibility(View.GONE);
        }

        FrameLayout scanLayout = (FrameLayout) findViewById(R.id.scanLayout);
        scanLayout.addView(scanView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible, so permission is checked again after
        // the user comes back from app settings.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            startScanCamera();
        } else {
            // Without permission the action layout is shown at once instead of waiting for the
            // viewfinder's first draw.
            actionLayout.setVisibility(View.VISIBLE);
            PermissionRequest request = new PermissionRequest.Builder(this, RP_CAMERA, Manifest.permission.CAMERA)
                    .setRationale("扫描二维码功能需要使用摄相头，将请求照相权限")
                    .build();
            EasyPermissions.requestPermissions(request);
        }
    }

    private void startScanCamera() {
        final Intent intent = getIntent();
        // Sets the default outcome before any scan: RESULT_CANCELED, with the launching intent and
        // its extras as data and noPermission set to false.
        intent.putExtra("noPermission", false);
        setResult(RESULT_CANCELED, intent);

        // The result handler must be set before startCamera so the first decoded code reaches
        // handleResult.
        scanView.setResultHandler(this);
        scanView.startCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the start in onStart, so the camera is released whenever the screen is
        // hidden.
        scanView.stopCamera();
    }

    /**
     * After a result is delivered the scanner stops handing over further codes until
     * resumeCameraPreview is called, so every rejected scan comes through here.
     */
    private void resetCamery() {
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                scanView.resumeCameraPreview(QrScanActivity.this);
            }
        };
        // Scanning resumes 1000 ms later.
        handler.postDelayed(r, 1000);
    }

    @Override
    public void handleResult(Result result) {
        // split drops trailing empty strings, so "01,10,A,B,C,D,E,F" gives eight fields and is
        // accepted, while "01,10,,,,,," gives only two and fails the length check.
        String[] arr = result.getText().split(",");

        // Only text made entirely of commas, such as ",,,", splits into an empty array and reaches
        // this branch.
        if (arr.length < 1) {
            ToastUtils.show(this, "您扫描的不是有效的发票码或不支持此类发票");
            resetCamery();
            return;
        }

        String version = arr[0];
        // The version is checked before the field count, so short text with a version other than
        // "01" gets this message rather than the length message.
        if (!version.equals("01")) {
            ToastUtils.show(this, "扫描的发票码暂不支持或无效");
            resetCamery();
            return;
        }

        if (arr.length < 8) {
            ToastUtils.show(this, "扫描的发票码暂不支持或无效");
            resetCamery();
            return;
        }

        String attrCode = arr[1];
        switch (attrCode) {
            case "01":
            case "04":
            case "10":
            case "11":
                InvoiceData invoiceData = new InvoiceData();
                // Fields are taken purely by position: version, attribute code, code, number,
                // money, date, check code, auth code.
                invoiceData.setVersion(arr[0]);
                invoiceData.setAttrCode(arr[1]);
                invoiceData.setCode(arr[2]);
                invoiceData.setNumber(arr[3]);
                invoiceData.setMoney(arr[4]);
                invoiceData.setDate(arr[5]);
                invoiceData.setCheckCode(arr[6]);
                invoiceData.setAuthCode(arr[7]);

                // Reusing the launching intent means the noPermission extra and the caller's own
                // extras travel back with the invoice.
                final Intent intent = getIntent();
                intent.putExtra(RESULT_SCAN_RESULT, invoiceData);
                setResult(RESULT_OK, intent);
                // The overridden finish also turns off the closing animation.
                finish();
                break;
            default: // unknown type
                ToastUtils.show(this, "该类型的发票暂不支持");
                resetCamery();
                break;
        }
    }

    @OnClick(R.id.backIv)
    public void onClickBack() {
        // setResult without data replaces the earlier intent, so the caller gets a null data
        // intent here.
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.btnFlash)
    public void onFlashClick() {
        scanView.setFlash(!curFlashStatus);
        curFlashStatus = !curFlashStatus;
        // The label shows what the next tap will do.
        btnFlash.setText(curFlashStatus ? "关闭灯光" : "开启灯光");
    }

    @OnClick(R.id.btnEnter)
    public void onEnter() {
        // Custom result code 1011 with no data, separate from RESULT_OK and RESULT_CANCELED.
        setResult(1011);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions matches the grant results and calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies to every finish call made on this activity, including the one made by the
        // default back handling.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Starts scanning for any granted request, because requestCode is not checked.
        startScanCamera();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Check whether the user denied the permission and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.CAMERA)) {
            // The dialog can send the user to app settings; the onStart check then picks up a
            // newly granted permission.
            new AppSettingsDialog.Builder(this)
                    .setRationale("已永久拒绝照相权限，将无法使用扫码功能。如果需要使用扫码功能，请在应用设置中打开照相权限")
                    .setNegativeButton("取消")
                    .setPositiveButton("去设置")
                    .build().show();
        } else {
            ToastUtils.show(this, "未取得照相权限，无法扫码");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page timing is keyed by class name, and the onPageEnd and onPause calls in onPause
        // close it.
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }

    /////////////////////////////////////////////////////
    //
    // 取景框
    //
    /////////////////////////////////////////////////////
    static class MyViewFinder extends ViewFinderView {
        /**
         * Default hint, replaced through setMSG before the view draws.
         */
        String MSG = "将二维码/条形码放入框内，即可自动扫描";
        TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private int mPadding;
        /**
         * One-shot handler: onDraw uses it once and then clears it.
         */
        private Handler mHandler;

        public MyViewFinder(Context context) {
            super(context);
            init();
        }

        public MyViewFinder(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public void setHandler(Handler handler) {
            mHandler = handler;
        }

        public void setMSG(String MSG) {
            this.MSG = MSG;
        }

        private void init() {
            // Padding of 16 dp and a text size of 13 sp are turned into pixels for the current
            // screen density.
            mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics());
            mPaint.setColor(Color.WHITE);
            // Replaces the white set on the line above, so only this color is used.
            mPaint.setColor(Color.parseColor("#98ffffff"));
            mPaint.setTextSize(fontSize);

            setLaserEnabled(true);
            setLaserColor(getResources().getColor(R.color.wc_colorAccent));
            // A square framing rect lets getFramingRect place the hint text directly under the
            // square.
            setSquareViewFinder(true);

        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            drawText(canvas);
            // The first draw sends MSG_DELAY 50 ms later and then drops the handler, so each
            // viewfinder instance reveals the action layout only once.
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(MyHandler.MSG_DELAY, 50);
                mHandler = null;
            }
        }

        private void drawText(Canvas canvas) {
            float startX, startY;
            // getFramingRect can be null before the frame is computed, and then the text is drawn
            // near the top instead.
            Rect rect = getFramingRect();
            float width = getWidth() - mPadding * 2;
            if (rect != null) {
                startY = rect.bottom + mPaint.getTextSize();
            } else {
                startY = mPaint.getTextSize() + mPadding;
            }
            // The StaticLayout wraps the text to the padded width with 1.5 line spacing.
            StaticLayout staticLayout = new StaticLayout(MSG, mPaint, (int) width, Layout.Alignment.ALIGN_NORMAL, 1.5f, 0.0f, true);
            float textWidth = mPaint.measureText(MSG);
            // Text wider than one line starts at the left padding; otherwise it is centred, e.g. a
            // 1080 px view with 600 px of text gives startX 240.
            if (textWidth > width) {
                startX = mPadding;
            } else {
                startX = (getWidth() - textWidth) / 2;
            }
            canvas.save();
            canvas.translate(startX, startY);
            staticLayout.draw(canvas);
            canvas.restore();
        }
    }

    /////////////////////////////////////////////////////
    //
    // handler
    //
    /////////////////////////////////////////////////////
    private static class MyHandler extends Handler {
        /**
         * handleMessage ignores msg.what, so any message sent to this handler shows the action
         * layout.
         */
        private static final int MSG_DELAY = 110;
        private RelativeLayout actionLayout;

        MyHandler(RelativeLayout actionLayout) {
            this.actionLayout = actionLayout;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            actionLayout.setVisibility(View.VISIBLE);
        }

    }
}
