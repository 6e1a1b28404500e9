/*
 * Builds a NoticeApi proxy from the shared Retrofit instance, so requests go to that instance's
 * base URL.
 */
package com.syvonix.finowork.api;

import com.syvonix.finochat.rest.RetrofitUtil;

import org.jetbrains.annotations.NotNull;

public final class NoticeApiKt {

    @NotNull
    public static final NoticeApi createNoticeApi() {
        return RetrofitUtil.retrofit().create(NoticeApi.class);
    }

}
