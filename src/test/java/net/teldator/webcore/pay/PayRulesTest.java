/*
 * Robolectric tests of the alipay result handling. One test routes statuses through
 * SimplePayCallBackListener's onPayCallBack to success, wait or fail hooks, each with a memo. The
 * other reads an SDK result map through PayResult.
 */
package net.teldator.webcore.pay;

import net.teldator.webcore.pay.alipay.AliPay;
import net.teldator.webcore.pay.alipay.PayResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    @Test
    public void alipayStatusesSortedIntoOutcomes() {
        final List<String> calls = new ArrayList<>();
        // onPayCallBack picks the hook and supplies the memo, so each hook records status, memo
        // and result.
        AliPay.SimplePayCallBackListener listener = new AliPay.SimplePayCallBackListener() {
            @Override
            public void onSucceed(String status, String memo, String result, String json) {
                calls.add("ok " + status + " " + memo + " " + result);
            }

            @Override
            public void onWaitConfirm(String status, String memo, String result, String json) {
                calls.add("wait " + status + " " + memo + " " + result);
            }

            @Override
            public void onFail(String status, String memo, String result, String json) {
                calls.add("fail " + status + " " + memo + " " + result);
            }
        };
        listener.onPayCallBack("9000", "r", "{}");
        for (String status : new String[]{"8000", "6004", "6001", "6002", "5000", "4000", "1"}) {
            // A null result reaches the hooks as an empty string, which is why each expected entry
            // ends in a space.
            listener.onPayCallBack(status, null, "{}");
        }
        // 9000 succeeds, and 8000 and 6004 wait for confirmation. 6001, 6002, 5000 and 4000 fail,
        // each with its own memo. An unlisted status such as 1 fails with the generic memo.
        assertEquals(Arrays.asList("ok 9000 支付成功 r", "wait 8000 处理中，支付结果待确认 ", "wait 6004 处理中，支付结果待确认 ",
                "fail 6001 取消支付 ", "fail 6002 网络连接错误 ", "fail 5000 重复请求 ", "fail 4000 支付失败 ",
                "fail 1 未知错误 "), calls);
    }

    @Test
    public void payResultReadsSdkMap() throws Exception {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "6001");
        raw.put("memo", "m");
        raw.put("extra", "x");
        PayResult result = new PayResult(raw);
        assertEquals("6001", result.getResultStatus());
        assertEquals("m", result.getMemo());
        assertNull(result.getResult());
        // A key missing from the map reads as null, while toJsonString keeps extra keys such as
        // extra.
        assertEquals("x", new JSONObject(result.toJsonString()).getString("extra"));
    }
}
