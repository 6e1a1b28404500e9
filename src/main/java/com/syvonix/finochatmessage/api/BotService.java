/*
 * Declares Retrofit endpoints for bots. Two GET calls fetch navigation and command data for a
 * botId as one-shot Singles. sendInput posts a serialized BodyParams to a conversation path keyed
 * by fcid.
 */
package com.syvonix.finochatmessage.api;

import com.syvonix.finochatmessage.model.convo.BodyParams;
import com.syvonix.finochatmessage.model.convo.BotInputRsp;
import com.syvonix.finochatmessage.model.convo.CommandRsp;
import com.syvonix.finochatmessage.model.convo.NavigationRsp;

import io.reactivex.Single;
import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface BotService {

    @GET("fc/bot/navigation/{botId}")
    @NotNull
    Single<NavigationRsp> fetchNavigation(@Path("botId") @NotNull String botId);

    @GET("fc/bot/getCommand/{botId}")
    @NotNull
    Single<CommandRsp> fetchCommand(@Path("botId") @NotNull String botId);

    /**
     * Returns an Observable rather than a Single, so callers subscribe to a stream type even
     * though a call yields a single response.
     */
    @POST("fc/bot/input/{fcid}")
    @NotNull
    Observable<BotInputRsp> sendInput(@Path("fcid") @NotNull String fcid, @Body @NotNull BodyParams params);

}
