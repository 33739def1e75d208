/*
 * Robolectric tests feed WeChat pay and share answers to the app's callback activities and check
 * where the result ends up. Each answer is built as a response bundle and sent through the SDK
 * channel from a context that reports WeChat's package; the intent that send starts is captured
 * from the shadow application and launched as the entry activity. Pay outcomes go to the listener
 * held by the singleton holder, and share outcomes go to the share result listener or to the page
 * that started the share. The got list records every outcome in order, so duplicate answers would
 * show up as extra entries.
 */
package net.teldator.shuilian.wxapi;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.kercer.kerkee.webview.KCWebView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import net.teldator.shuilian.R;
import net.teldator.shuilian.TestSupport;
import net.teldator.shuilian.view.WebTestActivity;
import net.teldator.webcore.pay.wxpay.WechatPay;
import net.teldator.webcore.pay.wxpay.WechatPayListenerHolder;
import net.teldator.webcore.pay.wxpay.WxPayData;
import net.teldator.webcore.ui.share.ShareManager;
import net.teldator.webcore.ui.share.ShareResultManager;
import net.teldator.webcore.ui.wxapi.WcWXEntryActivity;
import net.teldator.webcore.ui.wxapi.WcWXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeChatResultTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> got = new ArrayList<>();

    /** WeChat's answer as its SDK channel hands it to an activity of this app. */
    private Intent fromWeChat(String activity, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The target class is the app package with the given suffix appended, for example
        // .wxapi.WXPayEntryActivity.
        args.targetClassName = app.getPackageName() + activity;
        args.bundle = bundle;
        // Only the package name is overridden, to com.tencent.mm; every other call goes to the
        // application.
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        // The send must succeed, and the activity it starts is taken from the shadow application.
        assertTrue(MMessageActV2.send(weChat, args));
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Creates a listener that records each pay outcome into got, builds a WechatPay on a fresh
     * activity with empty pay data and that listener, and also sets the listener on the holder.
     */
    private WechatPay.SimplePayResultListener holdPayListener() {
        WechatPay.SimplePayResultListener listener = new WechatPay.SimplePayResultListener() {
            @Override
            public void onFailed(int code, String msg, String resp) {
                got.add("failed " + code + " " + msg);
            }

            @Override
            public void onUserCancelled(int code, String msg, String resp) {
                got.add("cancelled " + code + " " + msg);
            }

            @Override
            public void onSucceed(int code, String msg, String resp) {
                // The success entry records whether the raw response contains prepay id pp1, which
                // pay() puts into every response.
                got.add("succeed " + code + " " + msg + " " + resp.contains("_wxapi_payresp_prepayid=pp1"));
            }
        };
        new WechatPay(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), new WxPayData(), listener);
        WechatPayListenerHolder.getInstance().setWechatPayListener(listener);
        return listener;
    }

    private static PayResp pay(int code) {
        PayResp resp = new PayResp();
        resp.errCode = code;
        resp.prepayId = "pp1";
        return resp;
    }

    @Test
    public void payResultReachesListenerOnce() {
        // The same answer is launched twice, but got has a single entry, so the held listener is
        // called only once.
        holdPayListener();
        Intent answer = fromWeChat(".wxapi.WXPayEntryActivity", pay(0));
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        assertEquals("[succeed 0 支付成功 true]", got.toString());
    }

    @Test
    public void payCodesMapToResults() {
        // Each code gets a freshly held listener. A code of -2 is recorded as cancelled, while -1
        // and -5 are both recorded as failed, with the same message.
        for (int code : new int[]{-2, -1, -5}) {
            holdPayListener();
            Robolectric.buildActivity(WcWXPayEntryActivity.class, fromWeChat(".wxapi.WXPayEntryActivity", pay(code))).setup();
        }
        WechatPay.SimplePayResultListener held = holdPayListener();
        // A share response sent to the pay entry activity leaves the held listener in place and
        // adds nothing to got. The listener is then removed from the holder.
        Robolectric.buildActivity(WcWXPayEntryActivity.class, fromWeChat(".wxapi.WXPayEntryActivity", new SendMessageToWX.Resp())).setup();
        assertEquals(held, WechatPayListenerHolder.getInstance().getWechatPayListener());
        WechatPayListenerHolder.getInstance().removeWechatPayListener();
        assertEquals("[cancelled -2 取消支付, failed -1 支付失败, failed -5 支付失败]", got.toString());
    }

    @Test
    public void shareResultReachesPage() {
        Intent push = new Intent(app.getString(R.string.wc_push_window_activity_action))
                .putExtra("wc_target_url", TestSupport.api().url() + "/app/index/index");
        WebTestActivity page = Robolectric.buildActivity(WebTestActivity.class, push).setup().get();
        KCWebView wv = (KCWebView) page.findViewById(R.id.kcWebView);
        // The share request only raises a toast here, yet the answer below still reaches the page.
        TestSupport.callPage(wv, "nativeFunc", "startShare",
                "\"type\":\"shareWechat\",\"attach\":\"text\",\"content\":\"{\\\"title\\\":\\\"hi\\\"}\"");
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Intent answer = fromWeChat(".wxapi.WXEntryActivity", resp);
        // The answer resolves to an alias activity whose target is WcWXEntryActivity.
        assertEquals(WcWXEntryActivity.class.getName(), app.getPackageManager()
                .resolveActivity(answer, 0).activityInfo.targetActivity);
        assertTrue(Robolectric.buildActivity(WcWXEntryActivity.class, answer).setup().get().isFinishing());
        // The page receives callback 7 with the share type and succeed true, and a success toast
        // follows.
        assertEquals("ApiBridge.onCallback(7, {\"type\":\"shareWechat\",\"succeed\":true});",
                shadowOf(wv).getLastEvaluatedJavascript());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareCodesMapToResults() {
        // Each error code, and the unlisted -99, is answered twice with a new listener set before
        // each pair; got gains one entry per code, all marked false.
        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_UNSUPPORT, -99};
        for (int code : codes) {
            ShareResultManager.getInstance().setWechatShareResultListener(new ShareManager.ShareResultListener() {
                @Override
                public void onShareResult(boolean succeed, String msg) {
                    got.add(succeed + " " + msg);
                }
            });
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = code;
            Intent answer = fromWeChat(".wxapi.WXEntryActivity", resp);
            Robolectric.buildActivity(WcWXEntryActivity.class, answer).setup();
            Robolectric.buildActivity(WcWXEntryActivity.class, answer).setup();
        }
        assertEquals("[false 分享已取消, false 分享被拒绝, false 微信不支持此操作, false 分享失败]", got.toString());
    }
}
