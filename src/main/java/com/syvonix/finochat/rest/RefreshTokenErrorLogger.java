package com.syvonix.finochat.rest;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class RefreshTokenBroadcastReceiver$onReceive$res$2<T> implements Consumer<Throwable> {
    public static final RefreshTokenBroadcastReceiver$onReceive$res$2 INSTANCE = new RefreshTokenBroadcastReceiver$onReceive$res$2();

    @Override
    public final void accept(Throwable it) {
        Log.Companion companion = Log.Companion;
        companion.e("RefreshTokenBroadcastReceiver", "refresh token failed", it);
    }
}
