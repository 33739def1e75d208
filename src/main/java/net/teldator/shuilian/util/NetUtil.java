/*
 * Builds OkHttp requests with the version, platform, XMLHttpRequest and stored token headers, and
 * sends them asynchronously. All requests go through one shared client, created on first use,
 * whose cookie jar is a CookieManager.
 */
package net.teldator.shuilian.util;

import java.util.concurrent.TimeUnit;

import net.teldator.shuilian.data.CookieManager;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class NetUtil {

    private static OkHttpClient okHttpClient;

    public static Request getRequest(String url, RequestBody body) {
        // Get token from stored data
        String token = DataUtil.getString("token");

        Request.Builder req = new Request.Builder().addHeader("version", CommUtil.getVersionName()).addHeader("platform", "android").addHeader("X-Requested-With", "XMLHttpRequest");

        // The token header is added only after a token has been stored, because DataUtil returns
        // null until then.
        if (token != null) {
            req.addHeader("token", token);
        }
        req.url(url);
        // With no body the builder keeps OkHttp's default GET; a body turns the request into a
        // POST.
        if (body != null) {
            req.post(body);
        }
        return req.build();
    }

    public static void request(Request request, Callback callback) {
        // The client is built once and then reused, so every call shares its connection pool,
        // timeouts and cookie jar.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .cookieJar(new CookieManager())
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        // enqueue runs the call on OkHttp's dispatcher threads, so the callback does not run on
        // the main thread and any UI change must be posted back to it.
        okHttpClient.newCall(request).enqueue(callback);
    }

}
