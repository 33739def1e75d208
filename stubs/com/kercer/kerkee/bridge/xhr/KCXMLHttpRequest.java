// Stands in for the kerkee JS bridge's XHR: page object "xhr", send({url,method,headers,body}, cb) run with okhttp.
package com.kercer.kerkee.bridge.xhr;

import com.kercer.kerkee.bridge.KCArgList;
import com.kercer.kerkee.bridge.KCJSObject;
import com.kercer.kerkee.bridge.type.KCJSCallback;
import com.kercer.kerkee.webview.KCWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

public class KCXMLHttpRequest extends KCJSObject {
    private static final OkHttpClient sClient = new OkHttpClient();
    private static volatile KCXMLHttpResponseInterceptor sInterceptor;

    public static void setResponseInterceptor(KCXMLHttpResponseInterceptor interceptor) {
        sInterceptor = interceptor;
    }

    @Override
    public String getJSObjectName() {
        return "xhr";
    }

    /** Answers the callback with {"status","statusText","responseText"}, or {"status":0,"error"} on failure. */
    public void send(final KCWebView webView, KCArgList args) {
        final String url = args.getString("url");
        final KCJSCallback callback = args.getCallback();
        String method = args.has("method") ? args.getString("method").toUpperCase() : "GET";
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            for (Map.Entry<String, String> e : KCXMLHttpRequestManager.getGlobalHeaderData().entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
            JSONObject headers = args.has("headers") ? new JSONObject(args.getString("headers")) : new JSONObject();
            for (Iterator<String> it = headers.keys(); it.hasNext(); ) {
                String key = it.next();
                builder.header(key, headers.getString(key));
            }
            String body = args.getString("body");
            RequestBody requestBody = null;
            if (HttpMethod.permitsRequestBody(method) && (body != null || HttpMethod.requiresRequestBody(method))) {
                String type = headers.optString("Content-Type", "text/plain; charset=utf-8");
                requestBody = RequestBody.create(MediaType.parse(type), body == null ? "" : body);
            }
            request = builder.method(method, requestBody).build();
        } catch (JSONException | RuntimeException e) {
            reply(webView, callback, 0, null, null, e.toString());
            return;
        }
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reply(webView, callback, 0, null, null, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() == null ? "" : response.body().string();
                KCXMLHttpResponseInterceptor interceptor = sInterceptor;
                if (interceptor != null) text = interceptor.onResponse(url, response.code(), text);
                reply(webView, callback, response.code(), response.message(), text, null);
            }
        });
    }

    private static void reply(KCWebView webView, KCJSCallback callback, int status, String statusText, String text, String error) {
        if (callback == null) return;
        JSONObject result = new JSONObject();
        try {
            result.put("status", status);
            result.put("statusText", statusText);
            result.put("responseText", text);
            result.put("error", error);
        } catch (JSONException e) {
            return;
        }
        callback.callbackToJS(webView, result);
    }
}
