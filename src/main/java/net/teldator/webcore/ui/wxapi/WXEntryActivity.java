/*
 * Base screen for the WeChat SDK's callback entry point: each launch builds an IWXAPI for the
 * configured WeChat app id and lets it parse the incoming intent, dispatching to the subclass's
 * onReq or onResp. A launch whose intent can't be handled closes at once. Later intents delivered
 * to the running instance go through the same API object.
 */
package net.teldator.webcore.ui.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.teldator.webcore.Constants;

public abstract class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private IWXAPI mWxApi;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Signature checking is turned off by passing false.
        mWxApi = WXAPIFactory.createWXAPI(this, Constants.getShareConfig().getWechatAppId(), false);

        boolean handleSuccess = false;
        try {
            // Any exception from parsing is printed and treated like an unhandled intent, so the
            // screen still closes.
            handleSuccess = mWxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!handleSuccess) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this new intent; mWxApi is the instance made in
        // onCreate.
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero enter and exit animations make the screen close without a visible transition.
        overridePendingTransition(0, 0);
    }
}
