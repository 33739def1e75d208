// Stands in for the kerkee JS bridge: the global HTTP headers sent with page loads and the page's XHRs.
package com.kercer.kerkee.bridge.xhr;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class KCXMLHttpRequestManager {
    private static final Map<String, String> sHeaders = new LinkedHashMap<>();

    public static synchronized void putGlobalHeaderData(String key, String value) {
        sHeaders.put(key, value);
    }

    public static synchronized void removeGlobalHeaderData(String key) {
        sHeaders.remove(key);
    }

    public static synchronized void clearGlobalHeaderData() {
        sHeaders.clear();
    }

    /** A copy. */
    public static synchronized Map<String, String> getGlobalHeaderData() {
        return new HashMap<>(sHeaders);
    }
}
