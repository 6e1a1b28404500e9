/*
 * Static factory that builds a BotService proxy from the Retrofit instance that
 * RetrofitUtil.retrofit() returns.
 */
package com.syvonix.finochatmessage.api;

import com.syvonix.finochat.rest.RetrofitUtil;

import org.jetbrains.annotations.NotNull;

public final class BotServiceKt {
    @NotNull
    public static final BotService createBotService() {
        return RetrofitUtil.retrofit().create(BotService.class);
    }
}
