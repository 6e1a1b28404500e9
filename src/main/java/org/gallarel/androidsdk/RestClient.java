package org.gallarel.androidsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.gallarel.androidsdk.util.JsonUtils;
import org.gallarel.androidsdk.util.SSLUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the REST clients: a Retrofit API of type T on the homeserver (or another base URL), with
 * the access token added to each request. Callbacks run on the main thread, as on a device.
 */
public class RestClient<T> {
    public static final String URI_API_PREFIX_PATH_R0 = "_matrix/client/r0/";
    public static final String URI_API_PREFIX_PATH_MEDIA_R0 = "_matrix/media/r0/";
    protected static final int CONNECTION_TIMEOUT_MS = 30000;

    /** Set by the app: its context and the name of the certificate asset to pin, if any. */
    public static Context sContext;
    public static String sSslCertName;

    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    };

    protected T mApi;
    protected Credentials mCredentials;
    protected HomeServerConnectionConfig mHsConfig;
    private final Class<T> mType;
    private final String mBaseUrl;
    private OkHttpClient mOkHttpClient;

    public RestClient(HomeServerConnectionConfig hsConfig, Class<T> type, String uriPrefix, boolean withNullSerialization) {
        this(hsConfig, type, uriPrefix, withNullSerialization, null);
    }

    /** baseUrl replaces the homeserver's URL when given (e.g. the app's API server). */
    public RestClient(HomeServerConnectionConfig hsConfig, Class<T> type, String uriPrefix, boolean withNullSerialization, String baseUrl) {
        mHsConfig = hsConfig;
        mCredentials = hsConfig.getCredentials();
        mType = type;
        String base = baseUrl != null && !baseUrl.isEmpty() ? baseUrl : hsConfig.getHomeserverUri().toString();
        mBaseUrl = (base.endsWith("/") ? base : base + "/") + (uriPrefix != null ? uriPrefix : "");
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(CONNECTION_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(CONNECTION_TIMEOUT_MS * 2L, TimeUnit.MILLISECONDS)
                .writeTimeout(CONNECTION_TIMEOUT_MS * 2L, TimeUnit.MILLISECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    Credentials credentials = mHsConfig.getCredentials();
                    if (credentials != null && credentials.accessToken != null && request.header("Authorization") == null) {
                        request = request.newBuilder().header("Authorization", "Bearer " + credentials.accessToken).build();
                    }
                    return chain.proceed(request);
                });
        SSLUtils.setSSL(sContext, builder, sSslCertName);
        build(builder.build());
    }

    private void build(OkHttpClient client) {
        mOkHttpClient = client;
        mApi = new Retrofit.Builder()
                .baseUrl(mBaseUrl)
                .client(client)
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(GsonConverterFactory.create(JsonUtils.getGson()))
                .build()
                .create(mType);
    }

    /** The client the requests go through (the media cache shares it). */
    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public void setConnectionTimeout(int timeoutMs) {
        if (mOkHttpClient.connectTimeoutMillis() != timeoutMs) {
            build(mOkHttpClient.newBuilder()
                    .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(timeoutMs * 2L, TimeUnit.MILLISECONDS)
                    .build());
        }
    }

    public Credentials getCredentials() {
        return mHsConfig.getCredentials();
    }
}
