package com.syvonix.finochat.rest;

final class RefreshTokenBroadcastReceiver$onReceive$res$1$1 implements Runnable {
    public static final RefreshTokenBroadcastReceiver$onReceive$res$1$1 INSTANCE = new RefreshTokenBroadcastReceiver$onReceive$res$1$1();

    @Override
    public final void run() {
        TokenManager.INSTANCE.showTokenInvalidDialog();
    }
}
