// Stand-in for Alipay's PayTask. The payment service is not rebuilt here: every payment answers unpaid
// (resultStatus 4000, memo saying Alipay is not available, empty result).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Log.w("PayTask", "payV2: Alipay is not available here");
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "Alipay is not available here");
        result.put("result", "");
        return result;
    }
}
