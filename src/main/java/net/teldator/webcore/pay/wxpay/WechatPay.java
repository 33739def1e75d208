/*
 * Starts a WeChat Pay request from prepaid order fields and routes the result back to a listener.
 * The constructors copy the order data and link the listener back to this object. pay checks that
 * WeChat is installed and new enough, parks the listener in the WechatPayListenerHolder singleton,
 * sends the PayReq and shows a loading dialog. When a result arrives, handlePayResult on the
 * listener dismisses that dialog and calls onGetPayResult.
 */
package net.teldator.webcore.pay.wxpay;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.LifecycleOwner;

import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhl.cbdialog.CBDialogBuilder;

import net.teldator.webcore.Constants;
import net.teldator.webcore.R;
import net.teldator.webcore.util.ToastUtils;

public class WechatPay {

    private Activity mActivity;
    private String mAppId;
    private String mPartnerId;
    private String mPrepayid;
    private String mPackageValue;
    private String mNoncestr;
    private String mTimestamp;
    private String mSign;
    private WechatPayListener mWechatPayListener;
    private Dialog mProgressDialog;

    public WechatPay(Activity activity, WxPayData wxPayData, WechatPayListener wechatPayListener) {
        // WechatPayListenerHolder casts this Activity to LifecycleOwner to watch for its
        // destruction, so the requirement is checked here first.
        if (!(activity instanceof LifecycleOwner)) {
            throw new IllegalArgumentException("使用WechatPay的Activity必须实现LifecycleOwner接口");
        }
        mActivity = activity;
        mAppId = wxPayData.appid;
        mPartnerId = wxPayData.partnerid;
        mPrepayid = wxPayData.prepayid;
        mPackageValue = wxPayData.packageValue;
        mNoncestr = wxPayData.noncestr;
        mTimestamp = wxPayData.timestamp;
        mSign = wxPayData.sign;
        mWechatPayListener = wechatPayListener;
        // Links the listener to this WechatPay. Reusing one listener with a second WechatPay
        // rebinds it to the newer one.
        mWechatPayListener.setWechatPay(this);
    }

    /**
     * 构造方法
     *
     * @param activity       使用WechatPay的Activity必须实现LifecycleOwner接口
     * @param appid          开放平台AppID
     * @param partnerid      商户id
     * @param prepayid       预支付订单
     * @param packageValue   扩展字段暂时填写固定值Sign=WXPay
     * @param noncestr       随机字符串
     * @param timestamp      时间戳
     * @param sign           签名
     * @param payResultListener 回调的接口，建议是自己实现的SimplePayResultListener
     */
    public WechatPay(Activity activity, String appid, String partnerid, String prepayid, String packageValue, String noncestr, String timestamp, String sign, WechatPayListener payResultListener) {
        if (!(activity instanceof LifecycleOwner)) {
            throw new IllegalArgumentException("使用WechatPay的Activity必须实现LifecycleOwner接口");
        }
        mActivity = activity;
        mAppId = appid;
        mPartnerId = partnerid;
        mPrepayid = prepayid;
        mPackageValue = packageValue;
        mNoncestr = noncestr;
        mTimestamp = timestamp;
        mSign = sign;
        mWechatPayListener = payResultListener;
        mWechatPayListener.setWechatPay(this);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public boolean pay() {
        boolean result;
        // The API is created and registered with the app id from the share config, while the
        // request below carries mAppId from the order data.
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, Constants.getShareConfig().getWechatAppId());
        api.registerApp(Constants.getShareConfig().getWechatAppId());

        if (!api.isWXAppInstalled()) {
            ToastUtils.show(mActivity, "未安装微信，无法使用微信支付");
            return false;
        }

        // Clients below the SDK's payment API level get a toast and a false result.
        if (api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {
            PayReq req = new PayReq();
            req.appId = mAppId;
            req.partnerId = mPartnerId;
            req.prepayId = mPrepayid;
            req.nonceStr = mNoncestr;
            req.timeStamp = mTimestamp;
            req.packageValue = mPackageValue;
            req.sign = mSign;


            // The listener is stored before sendReq so it can be found when the result comes back.
            // If sending fails it is removed again, and the dialog is shown only once the request
            // has been accepted.
            WechatPayListenerHolder listenerHolder = WechatPayListenerHolder.getInstance();
            listenerHolder.setWechatPayListener(mWechatPayListener);
            result = api.sendReq(req);
            if (result) {
                showLoadingDialog();
            } else {
                ToastUtils.show(mActivity, "参数有误，请求微信支付失败");
                listenerHolder.removeWechatPayListener();
            }
        } else {
            result = false;
            ToastUtils.show(mActivity, "微信版本过低，不支持支付功能");
        }
        Logger.d("sendRequest to Wechat succeed:%s", result);
        return result;
    }

    private void showLoadingDialog() {
        // Built once per WechatPay and reused on later pay calls.
        if (mProgressDialog == null) {
            CBDialogBuilder builder = new CBDialogBuilder(mActivity, CBDialogBuilder.DIALOG_STYLE_PROGRESS_TITANIC);
            builder.setTouchOutSideCancelable(false);
            builder.setDialogBackground(R.drawable.dialog_background_grey);
            builder.setConfirmBackgroundResouce(R.drawable.gray_button_background);
            builder.setMessage("正在唤起微信支付");
            builder.setProgressTitanicText("唤起中");
            builder.setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM);
            mProgressDialog = builder.create();
        }
        mProgressDialog.show();
    }

    private void cancelLoadingDialog() {
        // A result that arrives when no dialog is showing, or a second result, leaves the dialog
        // untouched.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Each listener remembers the WechatPay it belongs to, so handlePayResult can reach that
     * object's dialog.
     */
    public static abstract class WechatPayListener {

        private WechatPay mWechatPay;

        void setWechatPay(WechatPay wechatPay) {
            mWechatPay = wechatPay;
        }

        public WechatPay getWechatPay() {
            return mWechatPay;
        }

        /**
         * 接收支付结果
         */
        public abstract void onGetPayResult(int errorCode, String errorStr, String transaction);

        /**
         * 关闭加载框并分发支付结果
         */
        public void handlePayResult(int errorCode, String errorStr, String transaction) {
            // Relies on setWechatPay having run, which both constructors do. The dialog is closed
            // before the subclass sees the result.
            mWechatPay.cancelLoadingDialog();
            onGetPayResult(errorCode, errorStr, transaction);
        }
    }


    public static abstract class SimplePayResultListener extends WechatPayListener {

        /**
         * 按错误码区分支付结果
         */
        public void onGetPayResult(int errorCode, String errorStr, String transaction) {
            // 0 means success and -2 means the user cancelled; every other code, such as -1, goes
            // to onFailed.
            if (errorCode == 0) {
                onSucceed(errorCode, errorStr, transaction);
            } else if (errorCode == -2) {
                onUserCancelled(errorCode, errorStr, transaction);
            } else {
                onFailed(errorCode, errorStr, transaction);
            }
        }

        /**
         * 支付失败
         */
        public abstract void onFailed(int errorCode, String errorStr, String transaction);

        /**
         * 用户取消支付
         */
        public abstract void onUserCancelled(int errorCode, String errorStr, String transaction);

        /**
         * 支付成功
         */
        public abstract void onSucceed(int errorCode, String errorStr, String transaction);
    }
}
