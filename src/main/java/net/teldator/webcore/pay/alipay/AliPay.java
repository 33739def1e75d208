/*
 * Runs an Alipay payment from a prebuilt order string and reports the outcome to a listener. pay
 * starts a worker thread that calls PayTask.payV2. The result map travels back in a Message to a
 * Handler created with the AliPay object, which wraps it in PayResult and passes status, result
 * and the full JSON to the listener. SimplePayCallBackListener sorts the status codes into
 * succeed, wait-confirm and fail callbacks.
 */
package net.teldator.webcore.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.orhanobut.logger.Logger;

import java.util.Map;

public class AliPay {

    /**
     * Values of resultStatus; SimplePayCallBackListener switches on these strings.
     */
    public static final String RESULT_STATUS_SUCCEED = "9000";
    public static final String RESULT_STATUS_HANDLE_IN_PROCESS = "8000";
    public static final String RESULT_STATUS_FAIL = "4000";
    public static final String RESULT_STATUS_REPEATED_REQUEST = "5000";
    public static final String RESULT_STATUS_USER_CANCELLED = "6001";
    public static final String RESULT_STATUS_CONNECT_ERROR = "6002";
    public static final String RESULT_STATUS_UNKNOWN = "6004";
    /**
     * 支付宝SDK返回的标志位对应的值
     */
    private static final int SDK_PAY_FLAG = 1;

    private Activity mActivity;
    /**
     * 支付宝SDK拼装好的参数
     */
    private String payInfo;
    private PayCallBackListener mPayCallBackListener;
    private AlipayMessageHandler mHandler;

    /**
     * 构造法AliPay
     *
     * @param activity             上下文
     * @param isSandbox            是否沙箱
     * @param payInfo              支付宝SDK拼装好的参数
     * @param payCallBackListener  支付回调接口
     */
    public AliPay(Activity activity, boolean isSandbox, String payInfo, PayCallBackListener payCallBackListener) {
        // Only switches to sandbox; passing false leaves whatever environment was set earlier in
        // the process.
        if (isSandbox){
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }
        this.mActivity = activity;
        this.payInfo = payInfo;
        mPayCallBackListener = payCallBackListener;
        // Handler's no-argument constructor binds to the Looper of the current thread. AliPay must
        // therefore be built on a thread with a Looper, typically the main thread, and the
        // listener is called on that thread.
        mHandler = new AlipayMessageHandler(mPayCallBackListener);
    }


    /**
     * 调用该方法对接支付宝
     */
    public void pay() {
        // 必须异步调用
        new PayThread(mActivity, payInfo, mHandler).start();
    }

    /**
     * Static, so the thread holds only the activity, the order string and the handler, not the
     * outer AliPay.
     */
    static class PayThread extends Thread {
        Activity activity;
        String payInfo;
        Handler mHandler;

        PayThread(Activity activity, String payInfo, Handler handler) {
            this.activity = activity;
            this.payInfo = payInfo;
            mHandler = handler;
        }

        @Override
        public void run() {
            super.run();
            // 构造PayTask 对象
            PayTask alipay = new PayTask(activity);
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(payInfo, true);

            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            // The listener is not called here. The map is posted so that listener code runs on the
            // handler's thread.
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Static and holding only the listener, so a pending message keeps no reference to the AliPay
     * object.
     */
    private static class AlipayMessageHandler extends Handler {
        private PayCallBackListener mPayCallBackListener;

        AlipayMessageHandler(PayCallBackListener payCallBackListener) {
            mPayCallBackListener = payCallBackListener;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    Logger.d("Alipay PayResult:%s", payResult.toJsonString());
                    String result = payResult.getResult(); // 结果json 格式的字符串
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (mPayCallBackListener != null) {
                        mPayCallBackListener.onPayCallBack(resultStatus, result, payResult.toJsonString());
                    }
                    break;
                }
            }
        }
    };

    public interface PayCallBackListener {
        /**
         * 支付宝支付调用结果回调接口
         *
         * @param resultStatusCode 结果状态码，根据结果状态码判断支付结果
         * @param result           业务结果，具体内容参考支付宝开放文档
         * @param resultJson       支付宝返回结果json格式，方便保存供服务器校验
         */
        void onPayCallBack(String resultStatusCode, String result, String resultJson);
    }

    /**
     * 简单实现支付宝回调的封装类，预先对返回结果进行区分，以便简化对返回结果的判断
     * 可以直接继承该类，实现自己的回调方法
     */
    public static abstract class SimplePayCallBackListener implements PayCallBackListener {

        @Override
        public void onPayCallBack(String resultStatusCode, String result, String resultJson) {
            // A missing result becomes an empty string, so subclasses never receive null there;
            // resultJson is passed unchanged.
            if (result == null) {
                result = "";
            }
            // For example, "8000" and "6004" both go to onWaitConfirm, and "6001" goes to onFail
            // with 取消支付. An unlisted code such as "1234" goes to onFail with 未知错误.
            switch (resultStatusCode) {
                case RESULT_STATUS_SUCCEED: {//支付成功
                    onSucceed(resultStatusCode, "支付成功", result, resultJson);
                    break;
                }
                case RESULT_STATUS_HANDLE_IN_PROCESS: //处理中
                case RESULT_STATUS_UNKNOWN: {//订单结果未知
                    onWaitConfirm(resultStatusCode, "处理中，支付结果待确认", result, resultJson);
                    break;
                }
                case RESULT_STATUS_USER_CANCELLED: {//取消
                    onFail(resultStatusCode, "取消支付", result, resultJson);
                    break;
                }
                case RESULT_STATUS_CONNECT_ERROR: {//网络连接出错
                    onFail(resultStatusCode, "网络连接错误", result, resultJson);
                    break;
                }
                case RESULT_STATUS_REPEATED_REQUEST: {//重复请求
                    onFail(resultStatusCode, "重复请求", result, resultJson);
                    break;
                }
                case RESULT_STATUS_FAIL: {//支付失败
                    onFail(resultStatusCode, "支付失败", result, resultJson);
                    break;
                }
                default: {
                    onFail(resultStatusCode, "未知错误", result, resultJson);
                    break;
                }
            }
        }

        /**
         * 支付成功
         */
        public abstract void onSucceed(String resultStatusCode, String resultStr, String result, String resultJson);

        /**
         * 等待确认
         */
        public abstract void onWaitConfirm(String resultStatusCode, String resultStr, String result, String resultJson);

        /**
         * 支付失败
         */
        public abstract void onFail(String resultStatusCode, String resultStr, String result, String resultJson);

    }

}
