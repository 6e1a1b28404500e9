/*
 * Logs a failed token refresh as an error under the "RefreshTokenBroadcastReceiver" tag, passing
 * the Throwable so its stack trace is kept.
 */
package com.syvonix.finochat.rest;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class RefreshTokenErrorLogger<T> implements Consumer<Throwable> {
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    public static final RefreshTokenErrorLogger INSTANCE = new RefreshTokenErrorLogger();

    @Override
    public final void accept(Throwable it) {
        Log.Companion companion = Log.Companion;
        companion.e("RefreshTokenBroadcastReceiver", "refresh token failed", it);
    }
}
