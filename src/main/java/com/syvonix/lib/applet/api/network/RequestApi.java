/*
 * Performs an HTTP request described by applet parameters and reports the status, body text and
 * response headers as JSON. invoke checks the URL with the shared domain checker, builds either a
 * GET or a body-carrying request from method, header and data, and enqueues it. The response
 * callback converts the body according to responseType and posts the outcome to HANDLER. There one
 * of the three static notify helpers calls the caller's callback.
 */
package com.syvonix.lib.applet.api.network;

import android.content.Context;
import android.text.TextUtils;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.domain.DomainChecker;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppDataSource;
import com.syvonix.lib.applet.utils.HttpUtils;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RequestApi extends BaseApi {
    public RequestApi(Context context) {
        super(context);
    }

    @Override
    public String[] apis() {
        String[] apis = new String[]{"request"};
        return apis;
    }

    @Override
    public void invoke(String event, JSONObject param, final ICallback callback) {

        final String url = param.optString("url");

        DomainChecker domainChecker = FinAppDataSource.INSTANCE.getDomainChecker();
        // Without a registered domain checker, or when it rejects the URL, the request is never
        // sent.
        if (domainChecker == null) {
            callback.onFail();
            return;
        }
        if (!domainChecker.isRequestUrl(url)) {
            callback.onFail();
            return;
        }

        JSONObject headersJson = param.optJSONObject("header");
        final String data = param.optString("data");
        final String responseType = param.optString("responseType");
        Headers headers = Headers.of(HttpUtils.toStringMap(headersJson));

        Request.Builder builder = new Request.Builder();
        builder.headers(headers);

        String method = param.optString("method");
        // A missing or empty method defaults to GET; the comparison below is case-sensitive, so
        // only the exact string GET takes the GET branch.
        if (TextUtils.isEmpty(method)) {
            method = "GET";
        }

        Request okRequest;
        if ("GET".equals(method)) {
            builder.header("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36");
            builder.url(url);
            builder.get();
            okRequest = builder.build();
        } else {
            // The body's media type comes only from a header key spelled exactly content-type;
            // without it the body is created with a null media type.
            String contentType = headersJson == null ? null : headersJson.optString("content-type");
            MediaType mediaType = TextUtils.isEmpty(contentType) ? null : MediaType.parse(contentType);
            // data is sent as a string; optString yields an empty string when the key is absent.
            RequestBody requestBody = RequestBody.create(mediaType, data);
            builder.header("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36");
            builder.url(url);
            // A HEAD request may carry no body.
            builder.method(method, "HEAD".equals(method) ? null : requestBody);
            okRequest = builder.build();
        }

        Callback okCallback = new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                // Each outcome, failure or success, is posted to HANDLER instead of calling the
                // callback from this network callback.
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyFailure(callback, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    final JSONObject resultJson = new JSONObject();
                    resultJson.put("statusCode", response.code());
                    ResponseBody responseBody = response.body();
                    String dataStr;
                    if (responseBody == null) {
                        dataStr = "";
                    } else if ("arraybuffer".equals(responseType)) {
                        dataStr = Arrays.toString(responseBody.bytes());
                    } else if ("text".equals(responseType)) {
                        dataStr = responseBody.string();
                    } else {
                        dataStr = responseBody.string();
                    }

                    FinAppTrace.d("RequestModule", "data length : " + dataStr.length());

                    resultJson.put("data", dataStr);
                    JSONObject headersJson = new JSONObject();
                    Headers headers = response.headers();
                    int size = headers.size();
                    // A header name that repeats keeps only its last value, since each put
                    // replaces the earlier one.
                    for (int i = 0; i < size; i++) {
                        headersJson.put(headers.name(i), headers.value(i));
                    }
                    resultJson.put("header", headersJson);

                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            notifySuccess(callback, resultJson);
                        }
                    });
                } catch (final JSONException e) {
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyParseError(e, callback);
                        }
                    });
                } catch (final IOException e) {
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyFailure(callback, e);
                        }
                    });
                }
            }
        };

        HttpUtils.enqueue(okRequest, okCallback);
    }

    /**
     * Calls onFail first and then logs the exception message; notifySuccess below keeps the same
     * callback-then-log order.
     */
    private static void notifyFailure(ICallback callback, IOException e) {
        callback.onFail();
        FinAppTrace.e("RequestModule", "request onFailure : " + e.getLocalizedMessage());
    }

    private static void notifySuccess(ICallback callback, JSONObject resultJson) {
        callback.onSuccess(resultJson);
        FinAppTrace.d("RequestModule", "request onResponse : " + resultJson.toString());
    }

    /**
     * Logs the JSON error before calling onFail.
     */
    private static void notifyParseError(JSONException e, ICallback callback) {
        FinAppTrace.e("RequestModule", "request onResponse : " + e);
        callback.onFail();
    }
}
