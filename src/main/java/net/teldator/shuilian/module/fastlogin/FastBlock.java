/*
 * Runs a two-step phone-number login. An "init" request to /app/pub/fastlogin returns vendor
 * configs that go to the Alicom auth SDK, and the access code the SDK reports back is sent with
 * action "verify" to the same endpoint. init() must run before login(), because the init response
 * handler and cancel() use the helper it creates. Each outcome is posted as a FastMessage on a
 * private EventBus and handed to the IFastLoginListener on the main thread, so listener calls do
 * not run on network callback threads.
 */
package net.teldator.shuilian.module.fastlogin;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alicom.phonenumberauthsdk.gatewayauth.AlicomAuthHelper;
import com.alicom.phonenumberauthsdk.gatewayauth.TokenResultListener;
import com.alicom.phonenumberauthsdk.gatewayauth.model.InitResult;
import com.alicom.phonenumberauthsdk.gatewayauth.model.VendorConfig;

import java.io.IOException;
import java.util.List;

import net.teldator.shuilian.data.RetMessage;
import net.teldator.shuilian.util.CommUtil;
import net.teldator.shuilian.util.NetUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FastBlock implements TokenResultListener {

    /**
     * 阿里认证
     */
    private AlicomAuthHelper authHelper;

    private EventBus eventBus;

    private Context context;

    /**
     * 用户的手机号
     */
    private String phone;

    /**
     * 设备号
     */
    private String deviceId;

    public FastBlock(Context context) {
        this.context = context;

        // A private bus rather than the default one, so only this object's own messages reach
        // _listenerCall; destory() undoes this registration.
        eventBus = new EventBus();
        eventBus.register(this);
    }

    public void destory(){
        if(eventBus != null){
            eventBus.unregister(this);
        }
    }

    private IFastLoginListener fastLoginListener;

    public IFastLoginListener getFastLoginListener() {
        return fastLoginListener;
    }

    public void setFastLoginListener(IFastLoginListener fastLoginListener) {
        this.fastLoginListener = fastLoginListener;
    }

    /**
     * Maps the message code: 0 calls before, 1 calls error then complete, and 2 calls success then
     * complete. Other codes, or a null listener, drop the message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void _listenerCall(FastMessage message) {
        if (fastLoginListener == null) {
            return;
        }
        switch (message.getCode()) {
            case 0:
                fastLoginListener.before();
                break;
            case 1:
                fastLoginListener.error(message.getResultCode(), message.getMessage());
                fastLoginListener.complete();
                break;
            case 2:
                fastLoginListener.success(message.getMessage());
                fastLoginListener.complete();
                break;
        }
    }

    private void error(int code, String message) {
        eventBus.post(new FastMessage(1, code, message));
    }

    private void success(int code, String message) {
        eventBus.post(new FastMessage(2, code, message));
    }

    private void before(){
        eventBus.post(new FastMessage(0));
    }

    public void cancel() {
        authHelper.onDestroy();
    }

    /**
     * Creates the SDK helper with this object as its token listener. Returns whether the SDK
     * reports 4G number authentication as available; a null InitResult counts as unavailable.
     */
    public boolean init() {
        authHelper = AlicomAuthHelper.getInstance(context, this);
        authHelper.setDebugMode(false);
        InitResult initResult = authHelper.init();
        if (initResult == null) {
            return false;
        }

        return initResult.isCan4GAuth();
    }

    public void login(String phone, String deviceId) {
        // A null number, or one shorter than 11 characters, fails with 1011 before before() is
        // posted, so the listener gets error and complete without before. For example,
        // "1380013800" (10 digits) stops here.
        if (phone == null || phone.length() < 11) {
            error(1011, "手机号码不正确");
            return;
        }
        // Kept in fields because onTokenSuccess, called later by the SDK, has no other source for
        // them.
        this.phone = phone;
        this.deviceId = deviceId;

        before();

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("phone", this.phone);
        builder.add("action", "init");

        NetUtil.request(NetUtil.getRequest(CommUtil.getApiUrl("/app/pub/fastlogin"), builder.build()), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(1016, "网络通信失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 passes; any other status gives 1017 after the response is
                // closed.
                if (response.code() != 200) {
                    response.close();
                    error(1017, "数据反馈不正确");
                    return;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    error(1018, "验证服务无数据反馈");
                    return;
                }
                RetMessage ret = JSON.parseObject(body.string(), RetMessage.class);
                // Server code 1000 means success. Otherwise the text is info plus the code, so
                // info "busy" with code 2001 gives "busy[2001]".
                if (ret.getCode() != 1000) {
                    error(1019, ret.getInfo() + "[" + ret.getCode() + "]");
                    return;
                }
                List<VendorConfig> config = JSON.parseArray(ret.getData(), VendorConfig.class);
                // The SDK answers asynchronously through onTokenSuccess or onTokenFailed.
                authHelper.getAuthToken(config);
            }
        });
    }

    /**
     * Second step: sends the SDK's access code with the phone and device id stored by login. Codes
     * 1026 to 1029 mirror the init stage's 1016 to 1019 checks, and server code 1000 yields
     * success(1000, data) with the server's data string.
     */
    @Override
    public void onTokenSuccess(String message) {
        TokenSuccess token = JSON.parseObject(message, TokenSuccess.class);

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("action", "verify");
        builder.add("phone", this.phone);
        builder.add("accessCode", token.getAccessCode());
        // A null device id is sent as an empty field rather than left out.
        builder.add("deviceId", this.deviceId == null ? "" : this.deviceId);

        NetUtil.request(NetUtil.getRequest(CommUtil.getApiUrl("/app/pub/fastlogin"), builder.build()), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(1026, "网络通信失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    response.close();
                    error(1027, "数据反馈不正确");
                    return;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    error(1028, "验证服务无数据反馈");
                    return;
                }
                RetMessage ret = JSON.parseObject(body.string(), RetMessage.class);
                if (ret.getCode() != 1000) {
                    error(1029, ret.getInfo() + "[" + ret.getCode() + "]");
                    return;
                }
                success(1000, ret.getData());
            }
        });
    }

    /**
     * Builds the user message from the SDK failure by stripping the vendor-name prefix and parsing
     * any remaining text as an AliComTokenError. With resultMsg "fail", no resultDesc and
     * resultCode "600" the text becomes "fail[600]". An empty remainder keeps the default text,
     * and a parse exception switches to the fallback ending in E. Every path ends with error 1020.
     */
    @Override
    public void onTokenFailed(String result) {
        String errorText = "认证失败，请使用账号和密码登录";
        AliComTokenResult tokenResult = JSON.parseObject(result, AliComTokenResult.class);
        String errorSystemText = tokenResult.getMessage();
        errorSystemText = errorSystemText.replace(tokenResult.getVendorName() + " 获得的手机授权码失败：", "");
        errorSystemText = errorSystemText.trim();
        if(errorSystemText.length() > 0){
            try {
                AliComTokenError e = JSON.parseObject(errorSystemText, AliComTokenError.class);
                if(e.getResultMsg() != null){
                    errorText = e.getResultMsg();
                }
                if(e.getResultDesc() != null){
                    errorText = e.getResultDesc();
                }
                errorText += "["+e.getResultCode()+"]";
            } catch (Exception e){
                errorText = "认证失败，请使用账号和密码登录E";
            }
        }

        error(1020, errorText);
    }
}
