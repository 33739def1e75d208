/*
 * Runs a two-step password reset: the user proves a phone number with an image captcha and an SMS
 * code, gets a token back from the server, then submits a new password with that token. Each HTTP
 * call made through NetUtil finishes on a network callback thread and posts an EventBus event, and
 * the MAIN-thread @Subscribe handlers here update the views. The activity must therefore stay
 * registered, from initView until onDestroy, for any result to appear. The SMS button's enabled
 * state and text change only in subBtnSmsStatusEvent, countdown ticks included. The token kept by
 * the verify step is the one piece of state the submit step reads.
 */
package net.teldator.shuilian.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import net.teldator.shuilian.R;
import net.teldator.shuilian.data.BtnSmsStatusEvent;
import net.teldator.shuilian.data.CodeImageEvent;
import net.teldator.shuilian.data.RetMessage;
import net.teldator.shuilian.data.SmsEvent;
import net.teldator.shuilian.util.CommUtil;
import net.teldator.shuilian.util.LoadingUtil;
import net.teldator.shuilian.util.NetUtil;
import net.teldator.shuilian.util.ToastUtils;
import net.teldator.shuilian.view.compemnts.UIProgressView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForgotActivity extends BaseActivity {

    @BindView(R.id.inputPhone)
    EditText inputPhone;
    @BindView(R.id.inputImageCheck)
    EditText inputCode;
    @BindView(R.id.imageCode)
    ImageView imageCode;
    @BindView(R.id.inputSmsCode)
    EditText inputSmsCode;
    @BindView(R.id.btnSms)
    Button btnSms;
    @BindView(R.id.inputCNewPassword)
    EditText inputCNewPassword;
    @BindView(R.id.toolbar_normal)
    Toolbar navToolbar;
    /**
     * Not bound to a view: onForgotNext and onForgotSubmit assign it from LoadingUtil.show, and
     * the matching result handler dismisses it.
     */
    UIProgressView loadingView;
    @BindView(R.id.panelVerfiyPhone)
    LinearLayout panelVerfiyPhone;
    @BindView(R.id.panelResetPassword)
    LinearLayout panelResetPassword;
    @BindView(R.id.inputNewPassword)
    EditText inputNewPassword;
    /**
     * Stays null until a successful ForgotNextEvent arrives in _forgotNextResult; onForgotSubmit
     * sends it as the "token" form field.
     */
    private String updatePasswordToken;

    @Override
    protected void initView() {
        // Registration comes before requestImageCode so that the CodeImageEvent its callback posts
        // already has a subscriber.
        EventBus.getDefault().register(this);
        this.requestImageCode();

        navToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void requestImageCode() {
        // The random query value gives every request a distinct URL, so tapping the image fetches
        // a fresh captcha rather than a cached copy.
        String url = CommUtil.getApiUrl("/app/pub/captcha?rnd=" + CommUtil.randomNum());
        Request request = NetUtil.getRequest(url, null);
        NetUtil.request(request, new Callback() {
            // A failed captcha fetch is ignored and the previous image stays; tapping the image
            // retries.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On a non-2xx status the body is closed and no event is posted.
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                // Only the raw bytes are read here on the callback thread; decoding and display
                // happen in subCodeImageEvent on the main thread.
                byte[] imageBytes = response.body().bytes();
                CodeImageEvent codeImageEvent = new CodeImageEvent();
                codeImageEvent.setData(imageBytes);
                EventBus.getDefault().post(codeImageEvent);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subCodeImageEvent(CodeImageEvent codeImageEvent) {
        // imageCode is null once the bindings are cleared, so a late event is dropped instead of
        // touching a released view.
        if (imageCode != null) {
            Bitmap image = null;
            // decodeByteArray returns null for bytes it cannot decode, and setting null simply
            // clears the image view.
            image = BitmapFactory.decodeByteArray(codeImageEvent.getData(), 0, codeImageEvent.getData().length);
            imageCode.setImageBitmap(image);
        }
    }


    @OnClick(R.id.imageCode)
    public void onImageCodeClick() {
        this.requestImageCode();
    }

    /**
     * Checks the inputs locally before any request is sent; a failed check only shows a toast.
     */
    @OnClick(R.id.btnSms)

    void onSendSms() {
        String phone = inputPhone.getText().toString();
        if (phone.length() < 1) {
            ToastUtils.showToast("请输入要修改的手机号码");
            return;
        }
        String imageCheck = inputCode.getText().toString();
        // The captcha text must be 1 to 5 characters: "abcd" passes, while "" and "abcdef" are
        // rejected.
        if (imageCheck.length() < 1 || imageCheck.length() > 5) {
            ToastUtils.showToast("请输入正确的图形验证码");
            return;
        }
        requestSmsCode(phone, imageCheck);
    }


    private void requestSmsCode(final String phone, final String imgCode) {
        // The button is disabled before the request starts so repeat taps cannot send while one is
        // in flight; every failure path below re-enables it.
        EventBus.getDefault().post(new BtnSmsStatusEvent(false, "发送中"));
        FormBody formBody = new FormBody.Builder()
                .add("phone", phone)
                .add("code", imgCode)
                .build();
        String url = CommUtil.getApiUrl("/app/pub/forgotsms");
        Request request = NetUtil.getRequest(url, formBody);
        NetUtil.request(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EventBus.getDefault().post(new SmsEvent("遇到网络错误，请稍后再试"));
                EventBus.getDefault().post(new BtnSmsStatusEvent(true, "发送"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    EventBus.getDefault().post(new SmsEvent("网络似乎有点问题"));
                    EventBus.getDefault().post(new BtnSmsStatusEvent(true, "发送"));
                    return;
                }
                RetMessage retMessage = null;
                try {
                    // Parse errors are swallowed and leave retMessage null, which the next check
                    // reports as a data error.
                    retMessage = JSON.parseObject(response.body().string(), RetMessage.class);
                } catch (Exception ex) {

                }
                if (retMessage == null) {
                    EventBus.getDefault().post(new SmsEvent("数据错误，请稍后再试"));
                    EventBus.getDefault().post(new BtnSmsStatusEvent(true, "发送"));
                    return;
                }
                SmsEvent smsEvent = new SmsEvent();
                // The code treats 1000 as success; only then is data parsed as the countdown
                // length in seconds. Any other code just forwards the server's info text.
                if (retMessage.getCode() != 1000) {
                    smsEvent.setMessage(retMessage.getInfo());
                } else {
                    smsEvent.setMessage(retMessage.getInfo());
                    smsEvent.setTime(Integer.parseInt(retMessage.getData()));
                }
                EventBus.getDefault().post(smsEvent);
            }
        });
    }

    /**
     * Kept in a field so onDestroy can cancel a countdown that is still running.
     */
    CountDownTimer timer;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subSmsEvent(SmsEvent smsEvent) {
        ToastUtils.showToast(smsEvent.getMessage());
        // A positive time starts a countdown. For example, 60 gives 60000 ms with a tick each 1000
        // ms, so the disabled button counts down the seconds until onFinish re-enables it.
        // Otherwise the button is re-enabled at once.
        if (smsEvent.getTime() > 0) {
            timer = new CountDownTimer(1000 * smsEvent.getTime(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // millisUntilFinished is the remaining milliseconds; integer division shows 59400 as "59".
                    EventBus.getDefault().post(new BtnSmsStatusEvent(false, millisUntilFinished / 1000 + ""));
                }

                @Override
                public void onFinish() {
                    EventBus.getDefault().post(new BtnSmsStatusEvent(true, "发送"));
                }
            };
            timer.start();
        } else {
            EventBus.getDefault().post(new BtnSmsStatusEvent(true, "发送"));
        }
    }

    /**
     * Every button change goes through this subscriber, so network threads and the timer never
     * touch the view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subBtnSmsStatusEvent(BtnSmsStatusEvent btnSmsEvent) {
        btnSms.setEnabled(btnSmsEvent.isStatus());
        btnSms.setText(btnSmsEvent.getText());
    }

    @OnClick(R.id.btnForgetNext)
    public void onForgotNext() {
        String phone = inputPhone.getText().toString();
        if (phone.length() < 1) {
            ToastUtils.showToast("请输入要修改的手机号码");
            return;
        }
        String sms = inputSmsCode.getText().toString();
        if (sms.length() < 1) {
            ToastUtils.showToast("请输入您接收到的短信验证码");
            return;
        }
        // The loading view is shown before the request and is dismissed only in _forgotNextResult,
        // which each outcome below reaches by posting a ForgotNextEvent.
        loadingView = LoadingUtil.show(this, "正在验证，请稍后", false, false);
        FormBody formBody = new FormBody.Builder()
                .add("phone", phone)
                .add("sms", sms)
                .build();
        String url = CommUtil.getApiUrl("/app/pub/forgot");
        Request request = NetUtil.getRequest(url, formBody);
        NetUtil.request(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EventBus.getDefault().post(new ForgotNextEvent(false, "网络似乎有点问题"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    EventBus.getDefault().post(new ForgotNextEvent(false, "网络似乎有点问题"));
                    return;
                }
                RetMessage retMessage = null;
                try {
                    retMessage = JSON.parseObject(response.body().string(), RetMessage.class);
                } catch (Exception ex) {

                }
                if (retMessage == null) {
                    EventBus.getDefault().post(new ForgotNextEvent(false, "数据错误，请稍后再试"));
                    return;
                }
                // A non-success code passes the server's info text as the failure message; on
                // success the response data is carried as the reset token.
                if (retMessage.getCode() != 1000) {
                    EventBus.getDefault().post(new ForgotNextEvent(false, retMessage.getInfo()));
                    return;
                }
                ForgotNextEvent event = new ForgotNextEvent(true, retMessage.getInfo(), retMessage.getData());
                EventBus.getDefault().post(event);
            }
        });

    }

    /**
     * Dismisses the loading view and shows the message; only a success stores the token and swaps
     * the phone-check panel for the new-password panel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void _forgotNextResult(ForgotNextEvent retEvent) {
        loadingView.dismiss();
        ToastUtils.showToast(retEvent.getInfo());
        if (retEvent.isSuccess()) {
            updatePasswordToken = retEvent.getToken();
            panelVerfiyPhone.setVisibility(View.GONE);
            panelResetPassword.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btnForgetSubmit)
    public void onForgotSubmit() {
        String password=inputNewPassword.getText().toString();
        if(password.length()<1){
            ToastUtils.showToast("请输入新密码");
            return;
        }
        String cPassword=inputCNewPassword.getText().toString();
        // The password is known to be non-empty here, so an empty confirmation also fails this
        // check.
        if(!password.equals(cPassword)){
            ToastUtils.showToast("您输入的确认密码不匹配");
            return;
        }
        // Paired with the dismiss in onUpdateResult.
        loadingView = LoadingUtil.show(this, "正在修改，请稍后", false, false);
        FormBody formBody = new FormBody.Builder()
                .add("token", updatePasswordToken)
                .add("password", password)
                .build();
        String url = CommUtil.getApiUrl("/app/pub/forgotupdate");
        Request request = NetUtil.getRequest(url, formBody);
        NetUtil.request(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EventBus.getDefault().post(new UpdatePasswordEvent(false, "网络似乎有点问题"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    EventBus.getDefault().post(new UpdatePasswordEvent(false, "网络似乎有点问题"));
                    return;
                }
                RetMessage retMessage = null;
                try {
                    retMessage = JSON.parseObject(response.body().string(), RetMessage.class);
                } catch (Exception ex) {

                }
                if (retMessage == null) {
                    EventBus.getDefault().post(new UpdatePasswordEvent(false, "数据错误，请稍后再试"));
                    return;
                }
                if (retMessage.getCode() != 1000) {
                    EventBus.getDefault().post(new ForgotNextEvent(false, retMessage.getInfo()));
                    return;
                }
                UpdatePasswordEvent event = new UpdatePasswordEvent(true, retMessage.getInfo());
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Dismisses the loading view and shows the message; the activity closes only after a
     * successful update.
     */
    @Subscribe(threadMode= ThreadMode.MAIN)
    public void onUpdateResult(UpdatePasswordEvent event){
        loadingView.dismiss();
        ToastUtils.showToast(event.getInfo());
        if(event.isSuccess()){
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks do not keep posting button events after the activity is
        // gone.
        if (this.timer != null) {
            this.timer.cancel();
        }
        // Unregistering here means late network results no longer reach this destroyed activity's
        // handlers.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Result of the password update request, posted from the network callback and handled in
     * onUpdateResult.
     */
    private class UpdatePasswordEvent{
        private boolean success;
        private String info;

        public UpdatePasswordEvent(boolean success, String info) {
            this.success = success;
            this.info = info;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }

    /**
     * Result of the phone verification request; the two-argument constructor used on failures
     * leaves the token null.
     */
    public class ForgotNextEvent {
        private boolean success;
        private String info;
        private String token;

        public ForgotNextEvent(boolean success, String info, String token) {
            this.success = success;
            this.info = info;
            this.token = token;
        }

        public ForgotNextEvent(boolean success, String info) {
            this.success = success;
            this.info = info;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    /**
     * Starts page tracking for this screen in the analytics agent, paired with the end call in
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_forgot;
    }

}
