/*
 * Sorts the HTTP response of a token refresh into three outcomes and logs each one: success, a 401
 * (the refresh token is no longer accepted), and any other failure code. Only the 401 case goes
 * further and shows the token-invalid dialog.
 */
package com.syvonix.finochat.rest;

import android.os.Handler;
import android.os.Looper;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.rest.model.login.RefreshTokenResponse;

import retrofit2.Response;

final class RefreshTokenResultHandler<T> implements Consumer<Response<RefreshTokenResponse>> {
    public static final RefreshTokenResultHandler INSTANCE = new RefreshTokenResultHandler();

    @Override
    public final void accept(Response<RefreshTokenResponse> refreshTokenResponse) {
        if (refreshTokenResponse.isSuccessful()) {
            Log.Companion.d("RefreshTokenBroadcastReceiver", "refresh success");
        } else if (refreshTokenResponse.code() == 401) {
            // The dialog is posted through a main-looper Handler so it runs on the main thread,
            // whichever thread this consumer runs on.
            Log.Companion.e("RefreshTokenBroadcastReceiver", "refresh token expired");
            (new Handler(Looper.getMainLooper())).post(ShowTokenInvalidDialogOnReceive.INSTANCE);
        } else {
            // Any other non-2xx code, e.g. 500, logs "refresh token failed, 500" and shows no
            // dialog.
            Log.Companion.e("RefreshTokenBroadcastReceiver", "refresh token failed, " + refreshTokenResponse.code());
        }

    }
}
