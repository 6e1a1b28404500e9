/*
 * Creates a RemarkApi proxy on each call from RetrofitUtil's shared Retrofit.
 */
package com.syvonix.finochat.rest;

import org.jetbrains.annotations.NotNull;

public final class RemarkApiKt {
    @NotNull
    public static final RemarkApi getRemarkApi() {
        return RetrofitUtil.retrofit().create(RemarkApi.class);
    }
}
