/*
 * Runs a camera barcode/QR scanner screen and hands the decoded text back to the caller as the
 * activity result. onCreate builds the views and presets a cancelled result flagged as lacking
 * permission. onStart either starts the camera or asks for camera permission through
 * EasyPermissions, whose callbacks start the camera or explain the refusal. The custom viewfinder
 * draws a hint under the scan frame and, on its first draw, signals the handler that reveals the
 * action layout. onStop releases the camera, so onStart must restart it each time.
 */
package net.teldator.webcore.ui.core;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;

import java.util.List;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import net.teldator.webcore.R;
import net.teldator.webcore.util.ToastUtils;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class ScanActivity extends AppCompatActivity implements
		ZXingScannerView.ResultHandler, View.OnClickListener,
        EasyPermissions.PermissionCallbacks {
    private TextView btnFlash;
    private ZXingScannerView scanView;
    /**
     * Mirrors the torch state, because onClick negates it to choose the next setFlash value;
     * starts false, so the first tap turns the light on.
     */
    boolean curFlashStatus = false;

	/**
	 * Extra key on the returned intent that holds the decoded text.
	 */
	public static final String RESULT_SCAN_RESULT = "scanResult";
    /**
     * Stays true in the returned intent until startScanCamera runs, so a RESULT_CANCELED caller
     * can tell a refused permission from a plain back press.
     */
    public static final String RESULT_NO_PERMISSION = "noPermission";

    private RelativeLayout actionLayout;

    /**
     * Request code for the camera permission request; the callbacks below do not check it.
     */
    private static final int RP_CAMERA = 11;


    private MyHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		setContentView(R.layout.wc_activity_scan);

        final Intent intent = getIntent();
		// An empty or missing "tips" falls back to the default hint; "flash" defaults to showing
		// the torch button.
		initView(intent.getStringExtra("tips"), intent.getBooleanExtra("flash", true));
        //失败时返回noPermission
        intent.putExtra(RESULT_NO_PERMISSION, true);
        setResult(RESULT_CANCELED, intent);
	}

    /**
     * Holds only the layout, not the activity; every message it gets makes that layout visible.
     */
    private static class MyHandler extends Handler {
        private RelativeLayout actionLayout;

        MyHandler(RelativeLayout layout) {
            actionLayout = layout;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            actionLayout.setVisibility(View.VISIBLE);
        }
    }

	private void initView(final String tips, boolean showFlash) {
        actionLayout = (RelativeLayout) findViewById(R.id.actionLayout);
        mHandler = new MyHandler(actionLayout);

		((ImageView) findViewById(R.id.backIv)).setOnClickListener(this);


        // Overrides the viewfinder factory to use MyViewFinder; tips is final so the anonymous
        // class can read it.
        scanView = new ZXingScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                MyViewFinder viewFinder = new MyViewFinder(context);
                if(tips!=null && tips.length() > 0)
                    viewFinder.setMSG(tips);
                else
                    viewFinder.setMSG("将二维码/条形码放入框内，即可自动扫描");
                // mHandler is created above, before scanView, so the viewfinder always gets a
                // non-null handler here.
                viewFinder.setHandler(mHandler);
                return viewFinder;
            }
        };

        // The looser aspect tolerance applies only when the manufacturer string matches
        // case-insensitively.
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            scanView.setAspectTolerance(0.5f);
        }

        scanView.setAutoFocus(true); // zxing自动对焦

        btnFlash = (TextView) findViewById(R.id.btnFlash);
        if (showFlash) {
            btnFlash.setVisibility(View.VISIBLE);
            btnFlash.setOnClickListener(this);
        } else {
            btnFlash.setVisibility(View.GONE);
        }


        ((FrameLayout) findViewById(R.id.scanLayout)).addView(scanView); // 设置定义的预览框为当前界面布局
	}

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every return to the foreground, so permission granted in system settings
        // is picked up here.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            startScanCamera();
        } else {
            // Do not have permissions, request them now
            actionLayout.setVisibility(View.VISIBLE);
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, RP_CAMERA, Manifest.permission.CAMERA)
                    .setRationale("扫描二维码功能需要使用摄像头，将请求照相权限")
                    .build());
        }

    }

    private void startScanCamera() {
        Intent intent = getIntent();
        // Permission is held from here on, so a later back press reports a cancel with
        // noPermission false.
        intent.putExtra(RESULT_NO_PERMISSION, false);
        setResult(RESULT_CANCELED, intent);
        // The result handler is registered before startCamera so the first decode reaches
        // handleResult.
        scanView.setResultHandler(this);// 注册当前类为二维码解析监听

        scanView.startCamera(); // 打开摄像头SurfaceView
    }

    @Override
    protected void onStop() {
        super.onStop();

        scanView.stopCamera();
    }

    private void resetCamery() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                scanView.resumeCameraPreview(ScanActivity.this);
            }
        }, 1000);
    }


	// ////zxing回调///////////////////////

	public void handleResult(Result result) {
		Toast.makeText(this, "扫描成功", Toast.LENGTH_LONG).show();

        // The returned intent carries the scan text plus noPermission set to false by
        // startScanCamera.
        setResult(RESULT_OK, getIntent().putExtra(RESULT_SCAN_RESULT, result.getText()));

		finish();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.backIv) {
			finish();
		} else if (viewId == R.id.btnFlash) {
			// The negated state is sent first and then stored; after one tap curFlashStatus is
			// true and the label offers to turn the light off.
			scanView.setFlash(!curFlashStatus); // 闪光灯开关
			curFlashStatus = !curFlashStatus;
			btnFlash.setText(curFlashStatus ? "关闭灯光" : "开启灯光");
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void finish() {
        super.finish();

        // Zero resources disable the exit animation; it must follow super.finish to take effect.
        overridePendingTransition(0,0);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        startScanCamera();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Check whether the user denied permissions and checked NEVER ASK AGAIN.
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.CAMERA)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale("已永久拒绝照相权限，将无法使用扫码功能。如果需要使用扫码功能，请在应用设置中打开照相权限")
                    .setNegativeButton("取消")
                    .setPositiveButton("去设置")
                    .build()
                    .show();
        } else {
            ToastUtils.show(this, "未取得照相权限，无法扫码");
        }

    }

    static class MyViewFinder extends ViewFinderView {

        public MyViewFinder(Context context) {
            super(context);
            init();
        }

        public MyViewFinder(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private Handler mHandler;
        public void setHandler(Handler handler) {
            mHandler = handler;
        }

        /**
         * Default hint, replaced through setMSG before the first draw.
         */
        String MSG = "将二维码/条形码放入框内，即可自动扫描";
        public void setMSG(String tips) {
            MSG = tips;
        }

        TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        private int mPadding;

        private void init() {

            // 16dp converted to pixels; used as side padding and as the top offset when there is
            // no frame.
            mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

            float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics());
            mPaint.setColor(Color.WHITE);
            // Overrides the white set above with a translucent white.
            mPaint.setColor(Color.parseColor("#98ffffff"));
            mPaint.setTextSize(textSize);

            setLaserEnabled(true);
            setLaserColor(getResources().getColor(R.color.wc_colorAccent));
            setSquareViewFinder(true);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            drawText(canvas);

            // 首次绘制后通知显示操作栏
            if (mHandler != null) {
                // Clearing the handler after sending makes only the first draw post the message,
                // 50 ms later.
                mHandler.sendEmptyMessageDelayed(110, 50);
                mHandler = null;
            }
        }

        private void drawText(Canvas canvas) {
            Rect framingRect = getFramingRect();
            // Puts the text one text-size below the frame bottom, or a padding plus one text-size
            // from the top before the frame exists.
            float topY = framingRect == null ? mPadding + mPaint.getTextSize() : framingRect.bottom + mPaint.getTextSize();
            float width = getWidth() - mPadding * 2;
            // Wraps the hint to the view width minus both paddings, with 1.5 line spacing.
            StaticLayout staticLayout = new StaticLayout(MSG, mPaint, (int) width, Layout.Alignment.ALIGN_NORMAL, 1.5F, 0.0F, true);
            float dxWidth = mPaint.measureText(MSG);
            // With a 1080px view and 48px padding, width is 984: a 600px hint is centred at dx
            // 240, while a 1200px hint starts at dx 48 and wraps.
            float dx = dxWidth > width ? mPadding : (getWidth() - dxWidth) / 2;
            canvas.save();
            canvas.translate(dx, topY);
            staticLayout.draw(canvas);
            canvas.restore();
        }
    }
}
