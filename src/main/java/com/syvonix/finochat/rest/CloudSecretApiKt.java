/*
 * Returns a fresh CloudSecretApi proxy per call, built on RetrofitUtil's shared Retrofit instance.
 */
package com.syvonix.finochat.rest;

import org.jetbrains.annotations.NotNull;

public final class CloudSecretApiKt {
    @NotNull
    public static final CloudSecretApi getCloudSecretApi() {
        return RetrofitUtil.retrofit().create(CloudSecretApi.class);
    }
}
