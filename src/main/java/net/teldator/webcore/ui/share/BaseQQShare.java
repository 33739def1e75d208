/*
 * Shared base for the QQ-based share channels. It lazily creates one Tencent SDK instance and one
 * IUiListener per object, and routes the SDK's complete, error and cancel callbacks to a toast and
 * to the ShareResultListener set most recently. Subclasses build a parameter Bundle, call
 * setShareResultListener and then pass getTencentUiListener() to the SDK call, so the listener
 * must be set before the share starts.
 */
package net.teldator.webcore.ui.share;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import net.teldator.webcore.Constants;
import net.teldator.webcore.R;

public class BaseQQShare {
    private Tencent mTencent;
    private Context mContext;
    private ShareManager.ShareResultListener mShareResultListener;
    private IUiListener mTencentUiListener;

    BaseQQShare(Context context) {
        mContext = context;
    }


    /**
     * The instance is created with the first activity passed in. Later calls return that same
     * instance whatever activity they are given.
     */
    Tencent getTencent(Activity activity) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(Constants.getShareConfig().getTencentAppId(), activity);
        }
        return mTencent;
    }

    IUiListener getTencentUiListener() {
        if (mTencentUiListener == null) {
            // Built once and reused. It reads mShareResultListener when a callback fires, so the
            // result goes to the listener set by the latest share call.
            mTencentUiListener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    Logger.d(o.toString());
                    Toast.makeText(mContext, R.string.wc_share_succeed, Toast.LENGTH_LONG).show();
                    notifyShareResultListener(true, "分享成功");
                }

                @Override
                public void onError(UiError uiError) {
                    Logger.e(uiError.errorDetail);
                    // For example, errorCode 3 with errorMessage "bad" gives "分享失败：[3]bad". The
                    // listener gets only the message, without the code.
                    String message = "分享失败：[" + uiError.errorCode + "]" + uiError.errorMessage;
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    notifyShareResultListener(false, uiError.errorMessage);
                }

                @Override
                public void onCancel() {
                    Logger.d("onCancel");
                    Toast.makeText(mContext, R.string.wc_share_canceled, Toast.LENGTH_LONG).show();
                    notifyShareResultListener(false, "分享取消");
                }
            };
        }
        return mTencentUiListener;
    }

    /**
     * A null listener is allowed; in that case only the toast is shown.
     */
    private void notifyShareResultListener(boolean result, String message) {
        if (mShareResultListener != null) {
            mShareResultListener.onShareResult(result, message);
        }
    }

    protected void setShareResultListener(ShareManager.ShareResultListener listener) {
        mShareResultListener = listener;
    }
}
