/*
 * Holds values passed between screens in one lazily created shared instance, keyed by a string.
 * Each value can be read only once, because reading it also removes it from the map.
 */
package net.teldator.webcore.ui;

import java.util.HashMap;
import java.util.Map;

public class DataDeliveryManager {

    private static final String KEY_RESUME_DATA = "resumeData";

    private static DataDeliveryManager mInstance;

    public static DataDeliveryManager getInstance() {
        if (mInstance == null) {
            mInstance = new DataDeliveryManager();
        }
        return mInstance;
    }

    private Map<String, Object> mDataMap = new HashMap<>();

    public Object getResumeData() {
        return getData(KEY_RESUME_DATA);
    }

    public void setResumeData(Object data) {
        mDataMap.put(KEY_RESUME_DATA, data);
    }

    /**
     * A second read of the same key returns null until the value is set again.
     */
    private Object getData(String key) {
        Object data = mDataMap.get(key);
        mDataMap.remove(key); // 取出数据后删除
        return data;
    }

}
