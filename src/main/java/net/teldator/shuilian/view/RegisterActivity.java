/*
 * Drives phone-number registration in three steps: load a captcha image, request an SMS code with
 * the phone and captcha, then submit phone, password, an optional rec value and the SMS code.
 * Network callbacks only post EventBus events (CodeImageEvent, SmsEvent, BtnSmsStatusEvent,
 * RegEvent). The @Subscribe methods receive them on the main thread and apply them to the views.
 * The activity registers with the bus in initView and unregisters in onDestroy, where it also
 * cancels any running countdown.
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import net.teldator.shuilian.R;
import net.teldator.shuilian.data.BtnSmsStatusEvent;
import net.teldator.shuilian.data.CodeImageEvent;
import net.teldator.shuilian.data.CookieManager;
import net.teldator.shuilian.data.RegEvent;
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
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterActivity extends BaseActivity {

    @Override
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    @BindView(R.id.imageCode) ImageView imageCode;
    @BindView(R.id.toolbar_normal) Toolbar navToolbar;
    @BindView(R.id.inputPhone) EditText inputPhone;
    @BindView(R.id.inputImageCheck) EditText inputImageCode;
    @BindView(R.id.inputSmsCode) EditText inputSmsCode;
    @BindView(R.id.inputPassword) EditText inputPassword;
    @BindView(R.id.inputRec) EditText inputRec;
    @BindView(R.id.btnSms) Button btnSms;
    CountDownTimer timer;
    OkHttpClient okHttpClient;
    UIProgressView loadingUI;
    @Override
    protected int getLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        okHttpClient = new OkHttpClient
                .Builder()
                .cookieJar(new CookieManager())
                .build();
        // The subscriber methods below receive events only while this registration holds;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void setListener() {
        // Fetches the first captcha as soon as listeners are set; tapping the image fetches a new
        // one.
        requestImageCode();
        navToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Decodes the captcha bytes posted by requestImageCode into a bitmap; the null check skips the
     * update while the image view is unbound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subCodeImageEvent(CodeImageEvent evt){
        if(imageCode!= null){
            Bitmap bitmap = BitmapFactory.decodeByteArray(evt.getData(),0,evt.getData().length);
            imageCode.setImageBitmap(bitmap);
        }
    }

    /**
     * This is the only place the SMS button changes. It is disabled with a status or countdown
     * text while a code is pending and enabled with the send label otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subBtnSmsStatusEvent(BtnSmsStatusEvent evt){
        btnSms.setEnabled(evt.isStatus());
        btnSms.setText(evt.getText());
    }

    /**
     * Shows the server message, then counts down on the button if the event carries a positive
     * time in seconds. For example, time 60 gives a 60000 ms timer ticking each second, with
     * labels falling by one (millis/1000 truncates), and onFinish re-enables the button. A time of
     * zero, as on every error path, re-enables it at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subSmsEvent(SmsEvent evt){
        ToastUtils.showToast(evt.getMessage());
        if(evt.getTime() > 0){
            timer = new CountDownTimer(evt.getTime()*1000,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    EventBus.getDefault().post(new BtnSmsStatusEvent(false,millisUntilFinished/1000+""));
                }

                @Override
                public void onFinish() {
                    EventBus.getDefault().post(new BtnSmsStatusEvent(true,"发送"));
                }
            };
            timer.start();
        }else{
            EventBus.getDefault().post(new BtnSmsStatusEvent(true,"发送"));
        }
    }



    @OnClick(R.id.imageCode) public void onImageCodeClick(){
        requestImageCode();
    }

    /**
     * Adds a random rnd query value so each captcha URL differs. Failures and non-success statuses
     * are dropped, leaving the old image in place. A successful body is read fully as bytes and
     * posted, because OkHttp callbacks do not run on the main thread.
     */
    private void requestImageCode(){
        String url = CommUtil.getApiUrl("/app/pub/captcha?rnd="+CommUtil.randomNum());
        NetUtil.request(NetUtil.getRequest(url,null), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
               byte[] ret = response.body().bytes();
               CodeImageEvent evt = new CodeImageEvent();
               evt.setData(ret);
               EventBus.getDefault().post(evt);
            }
        });
    }


    /**
     * Disables the button with the sending label before the request. Network failure, HTTP error
     * and an unparseable body each post a message with no time, plus a BtnSmsStatusEvent that
     * re-enables the button.
     */
    private void requestSmsCode(String phone,String code){
        EventBus.getDefault().post(new BtnSmsStatusEvent(false,"发送中"));
        String url = CommUtil.getApiUrl("/app/pub/sms");
        FormBody body = new FormBody.Builder()
                .add("phone",phone)
                .add("code",code)
                .build();
        NetUtil.request(NetUtil.getRequest(url,body), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EventBus.getDefault().post(new SmsEvent("遇到网络错误，请稍后再试"));
                EventBus.getDefault().post(new BtnSmsStatusEvent(true,"发送"));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(!response.isSuccessful()){
                    response.close();
                    EventBus.getDefault().post(new SmsEvent("网络似乎有点问题"));
                    EventBus.getDefault().post(new BtnSmsStatusEvent(true,"发送"));
                    return;
                }
                // Any parse exception leaves retMessage null, which the check below turns into a
                // data-error message.
                RetMessage retMessage = null;
                try {
                    retMessage = JSON.parseObject(response.body().string(),RetMessage.class);
                }catch (Exception e){

                }

                if(retMessage==null){
                    EventBus.getDefault().post(new SmsEvent("数据错误，请稍后再试"));
                    EventBus.getDefault().post(new BtnSmsStatusEvent(true,"发送"));
                    return;
                }


                // Code 1000 marks success, and only then is data parsed as the countdown length in
                // seconds that starts the timer in subSmsEvent. Other codes carry only the info
                // text, so the time stays zero and the button comes back.
                SmsEvent evt = new SmsEvent();
                if(retMessage.getCode()!=1000){
                    evt.setMessage(retMessage.getInfo());
                }else{
                    evt.setMessage(retMessage.getInfo());
                    evt.setTime(Integer.parseInt(retMessage.getData()));
                }
                EventBus.getDefault().post(evt);

            }
        });

    }


    /**
     * Validates before any request: the phone must be non-empty and the captcha 1 to 5 characters.
     * For example, a 6-character captcha shows a toast and sends nothing.
     */
    @OnClick(R.id.btnSms) void onSendSms(){

        String phone = inputPhone.getText().toString();
        if(phone.length()<1){
            ToastUtils.showToast("请输入要注册的手机号码");
            return;
        }
        String imageCode = inputImageCode.getText().toString();
        if(imageCode.length()<1||imageCode.length()>5){
            ToastUtils.showToast("请输入正确的图形验证码");
            return;
        }
        requestSmsCode(phone,imageCode);
    }

    /**
     * Closes the loading dialog opened by onDoRegister and shows the result text. It leaves the
     * screen only on success, so the user can correct the input otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subRegisterResult(RegEvent evt){
        loadingUI.dismiss();
        ToastUtils.showToast(evt.getInfo());
        if(evt.isSuccess()){
            finish();
        }
    }

    /**
     * Requires a non-empty phone, SMS code and password; rec may be empty and is sent as typed. A
     * loading dialog is shown, and each outcome below posts exactly one RegEvent, so
     * subRegisterResult always dismisses it.
     */
    @OnClick(R.id.btnRegister) void onDoRegister(){
        String phone = inputPhone.getText().toString();
        if(phone.length()<1){
            ToastUtils.showToast("请输入要注册的手机号码");
            return;
        }
        String sms = inputSmsCode.getText().toString();
        if(sms.length()<1){
            ToastUtils.showToast("请输入接收到的短信验证码");
            return;
        }

        String password = inputPassword.getText().toString();
        if(password.length()<1){
            ToastUtils.showToast("请设置您的登录密码");
            return;
        }
        String rec = inputRec.getText().toString();
        String url = CommUtil.getApiUrl("/app/pub/register");

        FormBody body = new FormBody.Builder()
                .add("phone",phone)
                .add("pwd",password)
                .add("rec",rec)
                .add("sms",sms)
                .build();

        loadingUI = LoadingUtil.show(this,"正在注册",false,false);

        NetUtil.request(NetUtil.getRequest(url,body), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EventBus.getDefault().post(new RegEvent(false,"网络似乎有点问题"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(!response.isSuccessful()){
                    response.close();
                    EventBus.getDefault().post(new RegEvent(false,"网络似乎有点问题"));
                    return;
                }
                RetMessage retMessage = null;
                try {
                    retMessage = JSON.parseObject(response.body().string(),RetMessage.class);
                }catch (Exception e){

                }

                if(retMessage==null){
                    EventBus.getDefault().post(new RegEvent(false,"数据反馈错误,请稍后再试"));
                    return;
                }
                // Success is code 1000, matching the SMS endpoint; the info text is shown either
                // way.
                EventBus.getDefault().post(new RegEvent(retMessage.getCode()==1000,retMessage.getInfo()));

            }
        });

    }

    /**
     * Cancelling the timer stops further ticks from posting button updates after the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(timer!=null){
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end, and session resume and pause for analytics, are paired across
        // onResume and onPause, using the class name as the page name.
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }
}
