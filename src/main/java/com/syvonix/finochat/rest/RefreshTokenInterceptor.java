/*
 * OkHttp interceptor that reacts to a 401 by refreshing the session token and retrying the request
 * once. It sends the request first. Only on a 401 with a current session, a home server config and
 * a non-empty user ID does it run TokenManager's refresh synchronously on the calling network
 * thread. A successful refresh replaces the 401 with the retry's response, and a refresh that
 * itself returns 401 posts a token-invalid dialog task to the main looper. Any other outcome is
 * logged and the original 401 is returned.
 */
package com.syvonix.finochat.rest;

import android.os.Handler;
import android.os.Looper;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.MXSession;

import retrofit2.Response;

public final class RefreshTokenInterceptor implements Interceptor {
    public static final RefreshTokenInterceptor.Companion Companion = new RefreshTokenInterceptor.Companion();
    private static final String TAG = "RefreshTokenInterceptor";

    @Override
    @NotNull
    public okhttp3.Response intercept(@NotNull Interceptor.Chain chain) throws IOException {
        final Request request = chain.request();
        okhttp3.Response okResponse = chain.proceed(request);
        if (okResponse.code() == 401) {
            Log.Companion.d("RefreshTokenInterceptor", "token expired, refresh");
            ServiceFactory serviceFactory = ServiceFactory.getInstance();
            ISessionManager sessionManager = serviceFactory.getSessionManager();
            MXSession mxSession = sessionManager.getCurrentSession();
            if (mxSession != null) {
                HomeServerConnectionConfig homeServerConfig = mxSession.getHomeServerConfig();
                if (homeServerConfig != null) {
                    CharSequence userId = homeServerConfig.getCredentials().userId;
                    boolean isEmpty;
                    if (userId != null && userId.length() != 0) {
                        isEmpty = false;
                    } else {
                        isEmpty = true;
                    }

                    if (isEmpty) {
                        return okResponse;
                    }

                    try {
                        // blockingFirst holds this OkHttp thread until the refresh emits; an
                        // exception here, including a failed cast to a retrofit Response, lands in
                        // the catch and the 401 is returned.
                        Object result = TokenManager.INSTANCE.refreshToken(homeServerConfig).blockingFirst();
                        Response refreshTokenResponse = (Response) result;
                        if (refreshTokenResponse.isSuccessful()) {
                            Log.Companion.d("RefreshTokenInterceptor", "refresh success");
                            // OkHttp 4 sends no second request while the refused one is open.
                            okResponse.close();
                            // Retries once with the untouched request; in RetrofitUtil this
                            // interceptor runs before the one adding jwt and access_token, so the
                            // retry gets whatever credentials the session holds now. A second 401
                            // is returned as is.
                            okResponse = chain.proceed(request);
                        } else if (refreshTokenResponse.code() == 401) {
                            Log.Companion.e("RefreshTokenInterceptor", "refresh token expired");
                            (new Handler(Looper.getMainLooper())).post(ShowTokenInvalidDialogOnIntercept.INSTANCE);
                        } else {
                            Log.Companion.e("RefreshTokenInterceptor", "refresh token failed," + refreshTokenResponse.code());
                        }
                    } catch (Exception refreshError) {
                        Log.Companion.e("RefreshTokenInterceptor", "refresh error", refreshError);
                    }
                }
            }
        }

        return okResponse;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
