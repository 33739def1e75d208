/*
 * Wraps the map returned by PayTask.payV2, pulling out resultStatus, result and memo while keeping
 * the whole map for toJsonString.
 */
package net.teldator.webcore.pay.alipay;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;
    private Map<String, String> mRawResult;

    public PayResult(Map<String, String> rawResult) {
        mRawResult = rawResult;

        // Other keys are ignored here, and a missing key leaves its field null.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    /**
     * Serialises every raw entry, not only the three named fields, so extra keys survive. For
     * instance, a map {resultStatus=9000, memo=} gives {"resultStatus":"9000","memo":""}. A
     * failing put only logs and skips that key.
     */
    public String toJsonString() {
        JSONObject object = new JSONObject();
        for (String key : mRawResult.keySet()) {
            try {
                object.put(key, mRawResult.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object.toString();
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
