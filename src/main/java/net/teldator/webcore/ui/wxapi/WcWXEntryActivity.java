/*
 * Receives WeChat share responses, turns the SDK error code into a localized message and a success
 * flag, and reports both to the WeChat share listener held by ShareResultManager. A toast of the
 * same message is shown whether or not a listener is registered, and the screen then closes.
 * Incoming requests from WeChat are ignored.
 */
package net.teldator.webcore.ui.wxapi;

import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import net.teldator.webcore.R;
import net.teldator.webcore.ui.share.ShareManager;
import net.teldator.webcore.ui.share.ShareResultManager;

public class WcWXEntryActivity extends WXEntryActivity {
    /**
     * Requests started from WeChat are ignored; the screen stays open until a response or the base
     * class closes it.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int msgRes;
        boolean shareSucceed = false;
        // Only ERR_OK counts as success; cancel, denied and unsupported get their own messages,
        // and every other code falls to the unknown-error message.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                msgRes = R.string.wc_share_succeed;
                shareSucceed = true;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                msgRes = R.string.wc_share_canceled;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                msgRes = R.string.wc_wechat_errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                msgRes = R.string.wc_wechat_errcode_unsupported;
                break;
            default:
                msgRes = R.string.wc_wechat_errcode_unknown;
                break;
        }
        String msg = getResources().getString(msgRes);

        Logger.d("errCode:%s, msg:%s", baseResp.errCode, msgRes);

        // The listener is read from the singleton at response time and may be null, in which case
        // only the toast reports the result.
        ShareManager.ShareResultListener shareResultListener = ShareResultManager.getInstance().getWechatShareResultListener();
        if (shareResultListener != null) {
            shareResultListener.onShareResult(shareSucceed, msg);
        }
        Toast.makeText(this, msgRes, Toast.LENGTH_LONG).show();

        finish();
    }
}
