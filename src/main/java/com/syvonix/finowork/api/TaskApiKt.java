/*
 * Builds a TaskApi proxy from the shared Retrofit instance, using its base URL.
 */
package com.syvonix.finowork.api;

import com.syvonix.finochat.rest.RetrofitUtil;

import org.jetbrains.annotations.NotNull;

public final class TaskApiKt {

    @NotNull
    public static final TaskApi createTaskApi() {
        return RetrofitUtil.retrofit().create(TaskApi.class);
    }

}
