package com.syvonix.finochat.rest;

final class RefreshTokenInterceptor$intercept$1 implements Runnable {
    public static final RefreshTokenInterceptor$intercept$1 INSTANCE = new RefreshTokenInterceptor$intercept$1();

    @Override
    public final void run() {
        TokenManager.INSTANCE.showTokenInvalidDialog();
    }
}
