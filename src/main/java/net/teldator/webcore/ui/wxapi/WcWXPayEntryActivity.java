/*
 * Receives WeChat payment responses and forwards the outcome to the pending pay listener kept in
 * WechatPayListenerHolder. Only pay-type responses are processed; the listener is removed before
 * being called, so each registered listener gets at most one result. The screen closes after every
 * response, pay or not.
 */
package net.teldator.webcore.ui.wxapi;

import android.os.Bundle;

import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import net.teldator.webcore.pay.wxpay.WechatPay;
import net.teldator.webcore.pay.wxpay.WechatPayListenerHolder;

public class WcWXPayEntryActivity extends WXEntryActivity {
    @Override
    public void onResp(BaseResp baseResp) {
        // Responses of any other type skip reporting and just close the screen.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Logger.d("opResp, errCode:%s, errStr:%s, openid:%s, transaction:%s",
                    baseResp.errCode, baseResp.errStr, baseResp.openId, baseResp.transaction);
            // Failure is the default text; only ERR_OK and ERR_USER_CANCEL replace it, so any
            // other code, such as ERR_AUTH_DENIED, reports failure.
            String payResult = "支付失败";
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                payResult = "支付成功";
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                payResult = "取消支付";
            }
            WechatPay.WechatPayListener wechatPayListener = WechatPayListenerHolder.getInstance().getWechatPayListener();
            if (wechatPayListener != null) {
                // The holder is cleared before the callback, so a repeated response finds no
                // listener and reports nothing.
                WechatPayListenerHolder.getInstance().removeWechatPayListener();

                Bundle bundle = new Bundle();
                baseResp.toBundle(bundle);
                // The third argument is the toString of a Bundle filled by toBundle, not a parsed
                // structure.
                wechatPayListener.handlePayResult(baseResp.errCode, payResult, bundle.toString());
            }
        }
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }
}
