package com.syvonix.finowork.api;

import com.syvonix.finochat.rest.RetrofitUtil;

import org.jetbrains.annotations.NotNull;

public final class TodoApiKt {

    /**
     * Each call asks Retrofit for a new proxy; relative paths resolve against RetrofitUtil's base
     * URL.
     */
    @NotNull
    public static final TodoApi createTodoApi() {
        return RetrofitUtil.retrofit().create(TodoApi.class);
    }

}
