/*
 * Builds and caches the app's main Retrofit instance, which the *Kt getters and apiService() use
 * to create service proxies. The OkHttp client runs its application interceptors in the order
 * added: it records the request path for statistics, retries after a 401 token refresh, then
 * attaches jwt and access_token query parameters and consumer headers from the current session.
 * When the app debug option is set, it also logs full bodies at network level. Responses are
 * decoded with Gson and can be returned as RxJava 2 types. reset() clears this instance plus
 * UserAvatarLoader and RetrofitGlideUtil so each rebuilds on next use.
 */
package com.syvonix.finochat.rest;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.syvonix.finochat.repository.SessionKt;
import com.syvonix.finochat.repository.image.loader.implement.UserAvatarLoader;
import com.syvonix.finochat.repository.model.ConsumerUserMeta;
import com.syvonix.finochat.repository.statistics.StatisticsManager;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.services.ServiceFactory;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.gallarel.androidsdk.util.SSLUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil {

    private static volatile Retrofit retrofit;
    private static OkHttpClient client;
    /**
     * Public and read once at class load; changing it later affects apiHost() but not an already
     * built Retrofit, whose base URL stays fixed until reset().
     */
    public static String PREFIX = ServiceFactory.getInstance().getOptions().getApiPrefix();

    private static final Object SYNC = new Object();

    public static OkHttpClient client() {
        return client;
    }

    /**
     * Retrofit rejects a base URL whose path does not end in a slash, so the configured URL plus
     * PREFIX must end with one.
     */
    public static String apiHost() {
        return ServiceFactory.getInstance().getOptions().getApiURL() + PREFIX;
    }

    public static Retrofit retrofit() {
        if (retrofit == null) {
            synchronized (SYNC) {
                if (retrofit == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();

                    builder.connectTimeout(30, TimeUnit.SECONDS);
                    builder.readTimeout(30, TimeUnit.SECONDS);
                    builder.writeTimeout(30, TimeUnit.SECONDS);

                    /*查询http请求url*/
                    builder.addInterceptor(chain -> {
                        Request request = chain.request();
                        // Records only the encoded path, without query parameters.
                        StatisticsManager.INSTANCE.onApiInvoke(request.url().encodedPath());
                        return chain.proceed(request);
                    });

                    // Placed before the credentials interceptor so a retried request passes
                    // through that interceptor again and picks up the session's current
                    // credentials.
                    builder.addInterceptor(new RefreshTokenInterceptor());

                    // 自动附带上token
                    builder.addInterceptor(chain -> {
                        MXSession mxSession = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
                        Request request;
                        if(mxSession != null) {
                            Credentials credentials = mxSession.getCredentials();
                            if (credentials != null) {
                                Request originalRequest = chain.request();
                                HttpUrl.Builder urlBuilder = originalRequest.url().newBuilder();
                                // Each parameter is added only if the caller did not already set
                                // it, so an explicit jwt or access_token wins and is never
                                // duplicated.
                                if (!TextUtils.isEmpty(credentials.authorization)) {
                                    String authorization = originalRequest.url().queryParameter("jwt");
                                    if (authorization == null) {
                                        urlBuilder.addQueryParameter("jwt", credentials.authorization);
                                    }
                                }
                                if (!TextUtils.isEmpty(credentials.accessToken)) {
                                    String accessToken = originalRequest.url().queryParameter("access_token");
                                    if (accessToken == null) {
                                        urlBuilder.addQueryParameter("access_token", credentials.accessToken);
                                    }
                                }
                                HttpUrl newUrl = urlBuilder.build();
                                Request.Builder requestBuilder = originalRequest.newBuilder();
                                requestBuilder.addHeader("X-Consumer-Custom-ID", credentials.userId);
                                requestBuilder.addHeader("X-Consumer-User-Meta", genConsumerUserMeta(credentials.userId));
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

                    /*仅Debug模式，输出http内容到Logcat*/
                    if (SessionKt.getFinoOptions().isAppDebug()) {
                        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                        // As a network interceptor it sees the final request, including the added
                        // query parameters and headers.
                        builder.addNetworkInterceptor(interceptor);
                    }

                    Context context = ServiceFactory.getInstance().getSessionManager().getContext();
                    String sslCertName = ServiceFactory.getInstance().getOptions().getSettings().sslCertName;
                    if (!TextUtils.isEmpty(sslCertName)) {
                        SSLUtils.setSSL(context, builder, sslCertName);
                    }

                    client = builder.build();
                    // Retrofit tries factories in order and uses the first that accepts a type, so
                    // the first RxJava2 call adapter factory takes precedence over the second.
                    retrofit = new Retrofit.Builder()
                            .client(client)
                            .baseUrl(apiHost())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addCallAdapterFactory(com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                            .build();
                }
            }
        }
        return retrofit;
    }

    private static String genConsumerUserMeta(String userId) {
        String appType = FinoChatClient.getInstance().getOptions().getAppType();
        String uuid = userId.substring(userId.indexOf(":") + 1);
        ConsumerUserMeta consumerUserMeta = new ConsumerUserMeta(appType,
                "native",
                "android",
                uuid);
        Gson gson = new Gson();
        String base64Meta = gson.toJson(consumerUserMeta);
        return Base64.encodeToString(base64Meta.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static ApiService apiService() {
        return retrofit().create(ApiService.class);
    }

    /**
     * Clearing the field means the next retrofit() call rebuilds the client with the current
     * options and certificate; services created earlier keep using the old client.
     */
    public static void reset() {
        retrofit = null;
        UserAvatarLoader.reset();
        RetrofitGlideUtil.reset();
    }


}
