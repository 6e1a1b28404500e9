/*
 * Lazily builds and caches a separate Retrofit and OkHttp client whose only interceptor appends a
 * jwt query parameter to API-host URLs. retrofit() creates both under a lock on first use,
 * client() exposes the client built then, and reset() drops the Retrofit so the next call rebuilds
 * it with current settings. Unlike RetrofitUtil, it adds no converter, call adapter, token
 * refresh, consumer headers or logging.
 */
package com.syvonix.finochat.rest;

import android.content.Context;
import android.text.TextUtils;

import com.syvonix.finochat.services.ServiceFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.gallarel.androidsdk.util.SSLUtils;

import retrofit2.Retrofit;

public class RetrofitGlideUtil {

    private static volatile Retrofit retrofit;
    private static OkHttpClient client;
    /**
     * Read once at class load, so later changes to the prefix option are not seen here.
     */
    private static String PREFIX = ServiceFactory.getInstance().getOptions().getApiPrefix();

    private static final Object SYNC = new Object();

    /**
     * Null until retrofit() has run once; after reset() it still returns the old client until the
     * next rebuild.
     */
    public static OkHttpClient client() {
        return client;
    }

    public static String apiHost() {
        return ServiceFactory.getInstance().getOptions().getApiURL() + PREFIX;
    }

    public static Retrofit retrofit() {
        // Double-checked locking: the volatile field lets the fast path skip the lock once the
        // instance is built, and the second check stops two threads from both building it.
        if (retrofit == null) {
            synchronized (SYNC) {
                if (retrofit == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(30, TimeUnit.SECONDS);
                    builder.readTimeout(30, TimeUnit.SECONDS);
                    builder.writeTimeout(30, TimeUnit.SECONDS);
                    builder.addInterceptor(chain -> {
                        MXSession mxSession = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
                        Request request;
                        if (mxSession != null) {
                            Credentials credentials = mxSession.getCredentials();
                            if (credentials != null) {
                                Request originalRequest = chain.request();
                                HttpUrl.Builder urlBuilder = originalRequest.url().newBuilder();
                                String url = urlBuilder.toString();
                                // jwt is added only for URLs that contain the configured API URL,
                                // when authorization is non-empty and the text jwt appears nowhere
                                // in the URL, so a path or parameter containing jwt is left
                                // unchanged.
                                if (url.contains(ServiceFactory.getInstance().getOptions().getApiURL()) && !TextUtils.isEmpty(credentials.authorization) && !url.contains("jwt")) {
                                    urlBuilder.addQueryParameter("jwt", credentials.authorization);
                                }
                                HttpUrl newUrl = urlBuilder.build();
                                Request.Builder requestBuilder = originalRequest.newBuilder();
                                requestBuilder.url(newUrl);
                                request = requestBuilder.build();
                            } else {
                                request = chain.request();
                            }
                        } else {
                            request = chain.request();
                        }
                        return chain.proceed(request);
                    });
                    Context context = ServiceFactory.getInstance().getSessionManager().getContext();
                    String sslCertName = ServiceFactory.getInstance().getOptions().getSettings().sslCertName;
                    if (!TextUtils.isEmpty(sslCertName)) {
                        SSLUtils.setSSL(context, builder, sslCertName);
                    }
                    client = builder.build();
                    retrofit = new Retrofit.Builder()
                            .client(client)
                            .baseUrl(apiHost())
                            .build();
                }
            }
        }
        return retrofit;
    }

    public static ApiService apiService() {
        return retrofit().create(ApiService.class);
    }

    /**
     * Only the Retrofit is cleared; callers that still hold services created from it keep the old
     * client.
     */
    public static void reset() {
        retrofit = null;
    }


}
