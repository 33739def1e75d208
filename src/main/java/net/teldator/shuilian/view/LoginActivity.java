/*
 * Runs the sign-in screen, which has two panels: phone plus password, and a fast login that needs
 * the phone-state permission. Both paths end by posting a LoginResultEvent on EventBus.
 * onLoginResult, which is registered in initView and unregistered in onDestroy, receives that
 * event on the main thread and shows its message. On success it stores the token, sets it as a
 * global web request header and opens MainActivity. Password login posts a form to /app/pub/login
 * and turns every failure into a failed event. Fast login is limited to one attempt per minute
 * through a stored "lastTime" value, and it drives a FastBlock that is created on first use and
 * whose listener shows and hides a progress dialog.
 */
package net.teldator.shuilian.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhl.cbdialog.CBDialogBuilder;

import java.io.IOException;
import java.util.List;

import net.teldator.shuilian.R;
import net.teldator.shuilian.data.LoginResultEvent;
import net.teldator.shuilian.data.RetMessage;
import net.teldator.shuilian.data.UserInfo;
import net.teldator.shuilian.module.fastlogin.FastBlock;
import net.teldator.shuilian.module.fastlogin.IFastLoginListener;
import net.teldator.shuilian.util.CommUtil;
import net.teldator.shuilian.util.DataUtil;
import net.teldator.shuilian.util.LoadingUtil;
import net.teldator.shuilian.util.NetUtil;
import net.teldator.shuilian.util.ToastUtils;
import net.teldator.shuilian.view.compemnts.UIProgressView;
import net.teldator.webcore.config.WebCore;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class LoginActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * These bound views are null until ButterKnife.bind in initView has run.
     */
    @BindView(R.id.loginPanelAccount)
    LinearLayout loginPanelAccount;
    @BindView(R.id.loginPanelFast)
    LinearLayout loginPanelFast;
    @BindView(R.id.inputPhone)
    EditText inputPhone;
    @BindView(R.id.inputPassword)
    EditText inputPassword;
    @BindView(R.id.inputFastPhone)
    EditText inputFastPhone;
    @BindView(R.id.cbAttUser)
    CheckBox cbAttUser;
    /**
     * Only doLogin sets this, so it stays null when the result comes from fast login.
     */
    UIProgressView loadingView;
    /**
     * The dialog is created in the fast-login listener's before() and dismissed in complete(), so
     * complete() relies on before() having run first.
     */
    Dialog fastLoginProgress;

    @Override
    protected boolean isImmersionBarEnabled() {
        return super.isImmersionBarEnabled();
    }

    @Override
    protected void initView() {
        // Binding comes first so the fields and click handlers are live. The EventBus registration
        // is paired with the unregister in onDestroy, without which the bus would keep a reference
        // to the destroyed activity.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
    }

    @OnClick(R.id.btnTabAccount)
    void showLoginPanel() {
        // Exactly one of the two panels is visible at a time; the other is GONE, so it takes no
        // layout space.
        loginPanelAccount.setVisibility(View.VISIBLE);
        loginPanelFast.setVisibility(View.GONE);
    }

    @OnClick(R.id.btnTabFast)
    void showLoginFastPanel() {
        loginPanelAccount.setVisibility(View.GONE);
        loginPanelFast.setVisibility(View.VISIBLE);
    }

    /**
     * 打开注册界面
     */
    @OnClick(R.id.btnRegister)
    void openRegister() {
        jumpActivity(RegisterActivity.class);
    }

    /**
     * 打开忘记密码界面
     */
    @OnClick(R.id.btnForgotPassword)
    void openForgotPassword() {
        jumpActivity(ForgotActivity.class);
    }

    /**
     * 处理登录结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginResult(LoginResultEvent event) {
        // The null check covers fast-login results, which arrive without any loading view having
        // been shown.
        if(loadingView != null) loadingView.dismiss();
        // The toast is shown for success and failure alike, using the event's message, e.g. the
        // server's info text when the code is not 1000.
        ToastUtils.showToast(event.getInfo());
        if(event.isSuccess()) {
            // The token is saved through DataUtil under "token" and also added to WebCore's global
            // headers, so later web requests carry it.
            DataUtil.setString("token", event.getUserInfo().getToken());
            WebCore.putHttpRequestHeaderGlobalData("token", event.getUserInfo().getToken());
            this.startActivity(new Intent(this, MainActivity.class));
            // Finishing removes the login screen from the back stack, so pressing back in
            // MainActivity does not return here.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // fastBlock exists only if a fast login was attempted, hence the null check.
        if(fastBlock != null) fastBlock.destory();
    }

    @OnClick(R.id.btnLogin)
    void doLogin() {
        String phone = inputPhone.getText().toString(), pwd = inputPassword.getText().toString();
        // Only emptiness is checked; for example, a one-character phone number passes and is sent
        // as is.
        if(phone.length() < 1) {
            ToastUtils.showToast("请输入要登录的手机号码");
            return;
        }

        if(pwd.length() < 1) {
            ToastUtils.showToast("请输入账号的登录密码");
            return;
        }

        // This loading view is dismissed only in onLoginResult, so every branch of the callback
        // below must post an event or it stays on screen.
        loadingView = LoadingUtil.show(this, "正在登录", false, false);
        PushAgent instance = PushAgent.getInstance(this);
        // The push registration id can be null, in which case an empty string is sent as deviceId.
        String deviceId = instance.getRegistrationId();

        // 登录接口
        FormBody form = new FormBody.Builder().add("phone", phone).add("pwd", pwd).add("type", cbAttUser.isChecked() ? "att" : "")
                .add("deviceId", deviceId != null ? deviceId : "").build();
        Request request = NetUtil.getRequest(CommUtil.getApiUrl("/app/pub/login"), form);
        // Results are handed off through EventBus so that onLoginResult, marked ThreadMode.MAIN,
        // does the UI work whatever thread this callback runs on.
        NetUtil.request(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EventBus.getDefault().post(new LoginResultEvent(false, "网络超时或数据不正确"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // The response is closed before returning early, since its body is never read
                    // on this path.
                    response.close();
                    EventBus.getDefault().post(new LoginResultEvent(false, "网络似乎有点问题"));
                    return;
                }

                // Any parse exception is swallowed and leaves message null, which leads to the
                // generic data-error event below.
                RetMessage message = null;
                try {
                    message = JSON.parseObject(response.body().string(), RetMessage.class);
                } catch (Exception e) {
                    // 解析异常
                }

                if(message == null) {
                    EventBus.getDefault().post(new LoginResultEvent(false, "数据错误，请稍后再试"));
                    return;
                }

                // 1000 is the only code treated as success; for any other code the server's own
                // info text is shown.
                if(message.getCode() != 1000) {
                    EventBus.getDefault().post(new LoginResultEvent(false, message.getInfo()));
                    return;
                }

                // The data field of the envelope is parsed again as UserInfo, whose token
                // onLoginResult stores.
                UserInfo userInfo = JSON.parseObject(message.getData(), UserInfo.class);
                EventBus.getDefault().post(new LoginResultEvent(true, "登录成功", userInfo));
            }
        });
    }

    /**
     * The number is kept in a field because the permission flow can resume later in
     * onPermissionsGranted, which calls _onFastLogin without arguments.
     */
    private String inputFastPhoneNum;

    /**
     * 点击极速登录按钮
     */
    @OnClick(R.id.btnFastLogin)
    void onFastLogin() {
        inputFastPhoneNum = inputFastPhone.getText().toString();
        // Exactly 11 characters are required; a 10- or 12-character entry is rejected before any
        // permission check.
        if(inputFastPhoneNum.length() != 11) {
            ToastUtils.showToast("请输入正确的本机手机号码");
            return;
        }

        // 确认是否有电话权限
        if(EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            // 弹出验证动画等待框
            _onFastLogin();
        } else {
            // 请求电话权限
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 4011,
                    Manifest.permission.READ_PHONE_STATE).setRationale("使用极速登录，需要授权电话权限").build());
        }
    }

    private void _onFastLogin() {
        // 设置一分钟只能进行一次请求
        long lastTime = DataUtil.getLong("lastTime", 0l);
        if(System.currentTimeMillis() - lastTime < 60 * 1000) {
            ToastUtils.showToast("登录繁忙，请稍后再试");
            return;
        }

        // 初始化极速登录块
        if(fastBlock == null) {
            fastBlock = new FastBlock(getApplicationContext());
            fastBlock.setFastLoginListener(new IFastLoginListener() {
                @Override
                public void before() {
                    // The dialog cannot be dismissed by touching outside it or by cancel gestures,
                    // only by its cancel button, by the timeout listener (given 10) or by
                    // complete().
                    CBDialogBuilder builder = new CBDialogBuilder(LoginActivity.this, CBDialogBuilder.DIALOG_STYLE_PROGRESS_AVLOADING)
                            .setTouchOutSideCancelable(false).showCancelButton(true).setCancelable(false).setMessage("正在验证，请稍后")
                            .setCancelButtonText("取消").setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM).setOnProgressOutTimeListener(10, new CBDialogBuilder.onProgressOutTimeListener() {
                        @Override
                        public void onProgressOutTime(Dialog dialog, TextView textView) {
                            // A timeout is ignored if the activity is finishing or the dialog is
                            // already closed, for example after complete() has dismissed it.
                            if(isFinishing() || dialog == null || !dialog.isShowing()) return;
                            dialog.dismiss();
                            ToastUtils.showToast("极速登录超时取消");
                        }
                    }).setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
                        @Override
                        public void onDialogbtnClick(Context context, Dialog dialog, int whichBtn) {
                            // The cancel button stops the FastBlock flow rather than just closing
                            // the dialog.
                            fastBlock.cancel();
                        }
                    });

                    fastLoginProgress = builder.create();
                    fastLoginProgress.show();
                }

                @Override
                public void complete() {
                    fastLoginProgress.dismiss();
                }

                @Override
                public void error(int errorCode, String tip) {
                    // Errors only show a toast; no event is posted, so onLoginResult is not
                    // called.
                    ToastUtils.showToast(tip);
                }

                @Override
                public void success(String json) {
                    // Success uses the same event as password login, so token storage and
                    // navigation are shared.
                    UserInfo userInfo = JSON.parseObject(json, UserInfo.class);
                    EventBus.getDefault().post(new LoginResultEvent(true, "登录成功", userInfo));
                }
            });
        }

        // init() runs on every attempt, even for a reused FastBlock; false means fast login is not
        // available, and the one-minute limit is not started.
        if(!fastBlock.init()) {
            ToastUtils.showToast("当前您的设备及网络环境不支持快速登录");
            return;
        }

        String deviceId = PushAgent.getInstance(this).getRegistrationId();
        // The limit's timestamp is saved only here, just before login, so attempts refused earlier
        // do not start the cooldown.
        DataUtil.setLong("lastTime", System.currentTimeMillis());
        fastBlock.login(inputFastPhoneNum, deviceId);
    }

    private FastBlock fastBlock;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to EasyPermissions makes it call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 权限请求回调，同意权限的执行方法
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // requestCode is not checked; 4011 is the only request this class makes.
        _onFastLogin();
    }

    /**
     * 权限请求回调，拒绝权限的执行方法
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // After a permanent denial, the request dialog no longer appears, so the user is offered
        // the app settings screen instead. Otherwise a toast is shown and the user can tap again
        // to be asked again.
        if (EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.READ_PHONE_STATE)) {
            new AppSettingsDialog.Builder(this).setTitle("电话权限被拒绝").setRationale("已永久拒绝电话权限，将无法使用极速登录功能。如果需要使用极速登录功能，请在应用设置中打开电话权限").setNegativeButton("取消").setPositiveButton("去设置")
                    .build().show();
        } else {
            ToastUtils.showToast("电话权限被拒绝，无法使用极速登录");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing is keyed by the class name and paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_login;
    }
}
