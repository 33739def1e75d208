// Stands in for the kerkee JS bridge: sees each page XHR's response before the page does.
package com.kercer.kerkee.bridge.xhr;

public interface KCXMLHttpResponseInterceptor {
    /** Returns the response text the page gets. */
    String onResponse(String url, int status, String responseText);
}
