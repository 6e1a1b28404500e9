package com.syvonix.finochat.rest;

public final class ClientKt {
    public static final <T> T api() {
        RetrofitUtil.retrofit();
        // T is only known at inlined call sites; this compiled form cannot create the service
        throw new NullPointerException();
    }
}
