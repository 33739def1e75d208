/*
 * Gates app entry behind a timed splash screen. It shows an optional cached splash image, asks for
 * the phone-state permission, then asks the server whether an upgrade is required and, if not,
 * whether the stored token is still online. Most server answers are posted as AppUpdateInfo or
 * TokenTestEvent objects on the default EventBus, and the MAIN-mode subscribers onUpgradeInfo and
 * onTestOnline turn them into dialogs or navigation. Branches that skip, cancel or fail the
 * upgrade fall back to _checkToken. Navigation goes through startActivity(Class), which holds the
 * splash until waitTime has passed since startTime and then finishes this activity.
 */
package net.teldator.shuilian.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.maning.updatelibrary.InstallUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhl.cbdialog.CBDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import net.teldator.shuilian.R;
import net.teldator.shuilian.data.AppUpdateInfo;
import net.teldator.shuilian.data.RetMessage;
import net.teldator.shuilian.data.TokenTestEvent;
import net.teldator.shuilian.module.splash.SplashImage;
import net.teldator.shuilian.module.splash.SplashLoader;
import net.teldator.shuilian.util.CommUtil;
import net.teldator.shuilian.util.DataUtil;
import net.teldator.shuilian.util.LogUtil;
import net.teldator.shuilian.util.NetUtil;
import net.teldator.shuilian.util.ToastUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class SplashActivity extends BaseActivity
        implements EasyPermissions.PermissionCallbacks {

    /**
     * Bound by ButterKnife; initView loads the cached splash file into it.
     */
    @BindView(R.id.splashImageView)
    ImageView splashImageView;

    /**
     * Minimum time in milliseconds the splash stays up before navigating. initView replaces it
     * with the splash image's show time in seconds, so a show time of 5 gives 5000.
     */
    private int waitTime             = 3000; //默认等待3s
    /**
     * Moment the wait starts, set in initData; startActivity(Class) measures the elapsed time from
     * it.
     */
    private long startTime;
    /**
     * True while the check has already been started for the current visible period, so onResume
     * does not start a second one. setListener and the permission answer set it, and onPause
     * clears it, so a later return to the screen runs the check again.
     */
    private boolean      isCreatedInit = false;
    /**
     * Currently shown upgrade dialog, kept so that a second upgrade notice replaces the first
     * instead of stacking on top of it.
     */
    private Dialog upgradeInfoDialog;

    @Override
    protected void beforeSetView() {
        // Window features must be requested before the content view is set, which is why this runs
        // in beforeSetView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registered before any check can post an event; onDestroy pairs this with unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        // When the loader yields null, the default 3000 ms wait applies and nothing is loaded into
        // the image view.
        final SplashImage splashImage = new SplashLoader(this).getSplashImage();
        if (splashImage != null) {
            waitTime = splashImage.getShowTime() * 1000;
            RequestOptions options = new RequestOptions().optionalCenterCrop();
            Glide.with(this).load(new File(splashImage.getFile()))
                 .apply(options)
                 .into(splashImageView);
            // Only open type 1 with a non-empty URL makes the image clickable. A tap offers the
            // URL through a chooser to apps that handle a VIEW intent, and it does not cancel the
            // pending navigation.
            if (splashImage.getOpenType() == 1 && !TextUtils.isEmpty(splashImage.getUrl())) {
                splashImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(splashImage.getUrl()));
                        startActivity(Intent.createChooser(intent, "请选择浏览器吧"));
                    }
                });
            }
        }
    }

    @Override
    protected void initData() {
        // Hides the status and navigation bars in sticky immersive mode, so the splash fills the
        // screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                         | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                         | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                                         View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                                         View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                                         View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The wait counts from view setup, not from the first network answer.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Marks the check as started, so onResume skips it until onPause clears the flag.
        isCreatedInit = true;
        LogUtil.d("#001 R003 进入test user");
        testUserInfo();
    }

  @Override
    protected void onResume() {
        super.onResume();
        // Restarts the check when the user returns to the screen after onPause.
        if (!isCreatedInit) {
            LogUtil.d("#001 R004 进入test user");
            testUserInfo();
        }
        // Manual Umeng page statistics; onPageStart here pairs with onPageEnd in onPause.
        MobclickAgent.onPageStart(getClass().getName()); //手动页面统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isCreatedInit = false;
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 测试用户信息，其实是Token测试
     */
    private void testUserInfo() {
        // If the phone-state permission is already held, the server checks start at once.
        // Otherwise request code 4011 ties the user's answer to onPermissionsGranted or
        // onPermissionsDenied.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            _testUserInfo();
        } else {
            EasyPermissions.requestPermissions
                    (new PermissionRequest.Builder(this, 4011,
                                                   Manifest.permission.READ_PHONE_STATE)
                             .setRationale(getResources().getString(R.string.app_name) + "提示：当您在登录时需要授予电话权限")
                             .build());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The answer runs the check itself, so the resume that follows the permission dialog skips it.
        isCreatedInit = true;
        // EasyPermissions inspects the grant results and calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == 4011) {
            _testUserInfo();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A refusal only limits features. The user is told, and the same checks run anyway, so
        // both answers lead to _testUserInfo.
        if (requestCode == 4011) {
            ToastUtils.showToast("电话权限被拒绝，某些功能将受限。");
            _testUserInfo();
        }
    }

    /**
     * Starts the server sequence. An offline device gets a code 101 event at once, with no
     * request. Otherwise /app/pub/checkapp is asked first. A reply with code 930 carries update
     * details in its data field; these are parsed into AppUpdateInfo and posted to onUpgradeInfo.
     * Any other outcome, including a non-200 status, an empty body or unparseable JSON, moves on
     * to _checkToken.
     */
    private void _testUserInfo() {
        if (!CommUtil.isConnected(this)) {
            EventBus.getDefault().post(new TokenTestEvent(101, "网络似乎有点问题"));
        } else {
            NetUtil.request(NetUtil.getRequest(CommUtil.getApiUrl("/app/pub/checkapp"), null), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.d("升级检查失败");
                    LogUtil.e(e.getMessage());
                    _checkToken();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() != 200) {
                        LogUtil.d("升级接口反馈状态不正确");
                        LogUtil.e("Upgrade Status:" + response.code());
                        // Closed before returning because the body is never read on this path.
                        response.close();
                        _checkToken(); //服务器异常跳过升级，不影响正常使用
                        return;
                    }
                    ResponseBody body = response.body();
                    if (body == null) {
                        LogUtil.d("升级接口没有数据反馈");
                        _checkToken(); //服务器异常跳过升级，不影响正常使用
                        return;
                    }
                    RetMessage message = null;
                    try {
                        // body.string() reads the whole body. A read or parse failure leaves
                        // message null, which the check below treats as no upgrade.
                        message = JSON.parseObject(body.string(), RetMessage.class);
                    } catch (Exception e) {
                        LogUtil.e("升级接口数据不正确");
                    }
                    if (message != null && message.getCode() == 930) {
                        AppUpdateInfo updateInfo = JSON.parseObject(message.getData(), AppUpdateInfo.class);
                        EventBus.getDefault().post(updateInfo);
                    } else {
                        _checkToken();
                    }
                }
            });
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpgradeInfo(final AppUpdateInfo appUpdateInfo) {
        // Fills the upgrade layout with the formatted size, the version and the HTML change notes.
        // The dialog is neither cancelable nor dismissed by touching outside it, so the user must
        // choose. Button id 0 starts the APK download; any other id continues to the token check.
        View view = getLayoutInflater().inflate(R.layout.layout_upgrade, null);
        ((TextView) view.findViewById(R.id.upgradeFileSize))
                .setText(CommUtil.formatFileSize(appUpdateInfo.getSize()));
        ((TextView) view.findViewById(R.id.upgradeVersion))
                .setText(appUpdateInfo.getVersion());
        ((TextView) view.findViewById(R.id.upgradeContent))
                .setText(Html.fromHtml(appUpdateInfo.getContent()));
        CBDialogBuilder mBuilder = new CBDialogBuilder(SplashActivity.this);
        mBuilder.showCancelButton(true);
        mBuilder.showConfirmButton(true);
        mBuilder.setConfirmButtonText("立即升级");
        mBuilder.setCancelButtonText("下次提醒");
        mBuilder.setView(view);
        mBuilder.setCancelable(false);
        mBuilder.setTouchOutSideCancelable(false);
        mBuilder.setCustomIcon(R.drawable.upgrade);
        mBuilder.setTitle(appUpdateInfo.getName());
        mBuilder.setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
            @Override
            public void onDialogbtnClick(Context context, Dialog dialogInterface, int btnId) {
                if (btnId == 0) {
                    _startDownApk(appUpdateInfo.getUrl());
                } else {
                    _checkToken();
                }
            }
        });
        // Both checkapp and the online check can report code 930, so an older dialog is dismissed
        // and dropped before the new one is shown.
        if (upgradeInfoDialog != null) {
            if (upgradeInfoDialog.isShowing()) {
                upgradeInfoDialog.dismiss();
            }
            upgradeInfoDialog = null;
        }
        upgradeInfoDialog = mBuilder.create();
        upgradeInfoDialog.show();

    }

    /**
     * Downloads the APK at apkUrl through InstallUtils and shows progress in a progress-style
     * dialog. On completion it hands the file to _startInstallApk; on failure or cancellation it
     * shows a toast and resumes the token check. The dialog and its builder are fields of the
     * callback object, so later callbacks can update or dismiss the one opened in onStart.
     */
    private void _startDownApk(String apkUrl) {
        InstallUtils.with(this).setApkUrl(apkUrl)
                    .setCallBack(new InstallUtils.DownloadCallBack() {
                        private Dialog             apkDownloadingDialog;
                        private CBDialogBuilder    downloadingDialogBuilder;

                        @Override public void onStart() {
                            if (apkDownloadingDialog != null && apkDownloadingDialog.isShowing()) {
                                apkDownloadingDialog.dismiss();
                            }
                            downloadingDialogBuilder = new CBDialogBuilder(SplashActivity.this,
                                                                     CBDialogBuilder.DIALOG_STYLE_PROGRESS);
                            downloadingDialogBuilder.setCancelable(false);
                            downloadingDialogBuilder.setCancelButtonText("取消");
                            downloadingDialogBuilder.setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM);
                            downloadingDialogBuilder.setProgressTimeOutLimit(false);
                            downloadingDialogBuilder.setTouchOutSideCancelable(false);
                            downloadingDialogBuilder.setMessage("正在准备");
                            downloadingDialogBuilder.setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
                                @Override
                                public void onDialogbtnClick(Context context, Dialog dialogInterface, int btnId) {
                                    // The cancel button asks InstallUtils to stop the download.
                                    // The cancle() callback below is the path that then resumes
                                    // the token check.
                                    InstallUtils.cancleDownload();
                                }
                            });
                            apkDownloadingDialog = downloadingDialogBuilder.create();
                            apkDownloadingDialog.show();
                        }

                        @Override public void onComplete(String path) {
                            if (apkDownloadingDialog != null && apkDownloadingDialog.isShowing()) {
                                apkDownloadingDialog.dismiss();
                            }
                            _startInstallApk(path);
                        }

                        @Override public void onLoading(long total, long current) {
                            // Turns bytes into a percentage. For 512 of 2048 bytes, 512.0 / 2048 *
                            // 100 = 25.00, shown as "25.00 %". Adding 0.0 forces double division,
                            // so a total of 0 gives NaN or Infinity instead of throwing.
                            String progressText = String.format(Locale.getDefault(), "正在下载更新，已下载 %.2f %s",
                                                                (current + 0.0) / total * 100.0, "%");
                            // Updates the message on the same builder that created the dialog in
                            // onStart.
                            downloadingDialogBuilder.setMessage(progressText);
                        }

                        @Override public void onFail(Exception e) {
                            if (apkDownloadingDialog != null && apkDownloadingDialog.isShowing()) {
                                apkDownloadingDialog.dismiss();
                            }
                            ToastUtils.showToast("更新下载失败");
                            _checkToken();
                        }

                        @Override public void cancle() {
                            ToastUtils.showToast("更新已取消");
                            _checkToken();
                        }
                    }).startDownload();
    }

    /**
     * Installing needs the install-apps permission, which InstallUtils checks first. If it is
     * granted, the APK is installed with empty result callbacks. If it is denied, a dialog offers
     * button 0 to open the permission settings: a grant there retries this method with the same
     * path, and a refusal resumes the token check. Any other button shows a toast and also resumes
     * the token check.
     */
    private void _startInstallApk(final String path) {
        InstallUtils.checkInstallPermission(this, new InstallUtils.InstallPermissionCallBack() {
            @Override public void onGranted() {
                InstallUtils.installAPK(SplashActivity.this,path,
                                        new InstallUtils.InstallCallBack() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onFail(Exception e) {

                                            }
                                        });
            }

            @Override public void onDenied() {
                CBDialogBuilder mBuilder = new CBDialogBuilder(SplashActivity.this);
                mBuilder.setMessage("您需要授予安装应用权限才能继续更新");
                mBuilder.setTitle("权限不足");
                mBuilder.setCancelButtonText("取消");
                mBuilder.setConfirmButtonText("去授权");
                mBuilder.setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
                            @Override
                            public void onDialogbtnClick(Context context, Dialog dialogInterface, int btnId) {
                                if(btnId == 0){
                                    InstallUtils.openInstallPermissionSetting(SplashActivity.this, new InstallUtils.InstallPermissionCallBack(){
                                        @Override
                                        public void onGranted() {
                                            _startInstallApk(path);
                                        }

                                        @Override
                                        public void onDenied() {
                                            ToastUtils.showToast("授权失败，无法继续更新");
                                            _checkToken();
                                        }
                                    });
                                }else{
                                    ToastUtils.showToast("授权被取消");
                                    _checkToken();
                                }
                            }
                        });
                mBuilder.create().show();
            }
        });
    }

    /**
     * 测试Token
     */
    private void _checkToken() {
        LogUtil.d("#001 CheckToken");
        // Without a stored token it goes straight to login, still subject to the splash wait in
        // startActivity(Class).
        if (!isLogin()) {
            LogUtil.d("#001 S001 LoginActivity");
            startActivity(LoginActivity.class);
            return;
        }

        // Asks /app/user/online whether the token is valid and maps the outcome to a
        // TokenTestEvent. A transport failure gives 101 or 102. A non-2xx status or unreadable
        // JSON gives 102. Server code 920 gives 104, 930 gives 106 with the update data, and 1000
        // gives 100. Any other code gives 102 with the server's info text.
        NetUtil.request(NetUtil.getRequest(CommUtil.getApiUrl("/app/user/online"), null), new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                String msg = e.getMessage();
                // A null exception message becomes the empty string, because switching on a null
                // String throws NullPointerException; it then takes the default network-problem
                // branch.
                switch (msg == null ? "" : msg){
                    case "Connection reset":
                        EventBus.getDefault().post(new TokenTestEvent(102, "连接被拒绝，请稍后再试"));
                        break;
                    default:
                        EventBus.getDefault().post(new TokenTestEvent(101, "网络似乎有点问题，请稍后再试"));
                        break;
                }
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("#001 Net response:"+response.code());
                // isSuccessful accepts any 2xx status, whereas the checkapp step requires exactly
                // 200.
                if(!response.isSuccessful()){
                    // Closed explicitly because the body is not consumed on this path.
                    response.close();
                    EventBus.getDefault().post(new TokenTestEvent(102, "服务通讯繁忙，请稍后再试"));
                    return;
                }
                RetMessage message = null;
                try {
                    message = JSON.parseObject(response.body().string(), RetMessage.class);
                }catch (Exception e){

                }

                if(message == null){
                    EventBus.getDefault().post(new TokenTestEvent(102, "数据错误，请稍后再试"));
                    return;
                }
                switch (message.getCode()){
                    case 920: //设备未登录
                        EventBus.getDefault().post(new TokenTestEvent(104, message.getInfo()));
                        break;
                    case 930:
                        EventBus.getDefault().post(new TokenTestEvent(106, message.getData()));
                        break;
                    case 1000:
                        EventBus.getDefault().post(new TokenTestEvent(100, message.getData()));
                        break;
                    default:
                        //其它错误都有可能，判断Code去处理即可
                        EventBus.getDefault().post(new TokenTestEvent(102, message.getInfo()));
                        break;
                }
            }
        });
    }

    /**
     * Runs on the main thread for each TokenTestEvent and turns its code into navigation or a
     * dialog. 100 goes to the main screen and 104 to login. 106 opens the upgrade dialog. 101
     * opens a network dialog whose button 0 opens wireless settings and whose other buttons finish
     * the activity. 102 opens an error dialog whose buttons all finish the activity. Unlisted
     * codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTestOnline(TokenTestEvent event){
        switch (event.getCode()){
            case 100: //Token检测成功，可用
                LogUtil.d("#001 R1001 MainActivity");
                startActivity(MainActivity.class);
                break;
            case 101: //网络问题
                CBDialogBuilder mNetBuilder = new CBDialogBuilder(this);
                mNetBuilder.setTitle("网络");
                mNetBuilder.setMessage(event.getInfo());
                mNetBuilder.setTouchOutSideCancelable(false);
                mNetBuilder.setCancelable(false);
                mNetBuilder.setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
                    @Override
                    public void onDialogbtnClick(Context context, Dialog dialogInterface, int btnId) {
                        if(btnId == 0){
                            // On return from wireless settings, onResume reruns the check, because
                            // onPause has cleared isCreatedInit.
                            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            startActivity(intent);
                        }else{
                            //退出APP
                            finish();
                        }
                    }
                });
                mNetBuilder.create().show();
                break;
            case 102: //登录不通畅
                CBDialogBuilder mDialogBuilder = new CBDialogBuilder(this);
                mDialogBuilder.setTitle("错误提示");
                mDialogBuilder.setMessage(event.getInfo());
                mDialogBuilder.setTouchOutSideCancelable(false);
                mDialogBuilder.setCancelable(false);
                mDialogBuilder.setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
                    @Override
                    public void onDialogbtnClick(Context context, Dialog dialogInterface, int btnId) {
                        //退出APP
                        finish();
                    }
                });
                mDialogBuilder.create().show();
                break;
            case 104: //设备未登录
                LogUtil.d("#001 S003 Login");
                startActivity(LoginActivity.class);
                break;
            case 106: //需要升级
                // The info text here is the data field of the 930 answer posted by _checkToken,
                // parsed back into AppUpdateInfo.
                onUpgradeInfo(JSON.parseObject(event.getInfo(), AppUpdateInfo.class));
                break;
        }
    }

    /**
     * Gate used by the navigation branches. If less than waitTime has passed since startTime, it
     * reposts itself on the main looper for the remainder: with waitTime 3000 and 1200 ms elapsed,
     * the retry runs after 1800 ms. Once the wait is over, a user whose stored "guide" value is
     * not "open" sees GuideActivity first, which receives the target class name as the extra
     * "clz". Everyone else goes straight to clz through jumpActivity. The splash finishes in both
     * cases.
     */
    private void startActivity(final Class clz) {
        long controlTime = System.currentTimeMillis() - startTime;
        if (controlTime < waitTime) {
            // Waits out the show time on the main looper instead of blocking it.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(clz);
                }
            }, waitTime - controlTime);
            return;
        }
        String guide = DataUtil.getString("guide");
        if (guide == null || !guide.equals("open")) {
            Intent intent = new Intent(this, GuideActivity.class);
            intent.putExtra("clz", clz.getName());
            startActivity(intent);
        } else {
            jumpActivity(clz);
        }
        finish();
    }

    /**
     * Only checks that some token value is stored; _checkToken asks the server whether it is still
     * valid.
     */
    private boolean isLogin() {
        String token = DataUtil.getString("token");
        return token != null;
    }

    private void initInfo() {
    }
}
