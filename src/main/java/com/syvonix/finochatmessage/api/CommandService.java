/*
 * Declares Retrofit endpoints for room commands: reading the commands available in a room,
 * optionally narrowed to one bot, and dispatching a command request to a room.
 */
package com.syvonix.finochatmessage.api;

import com.syvonix.finochatmessage.model.command.DispatchCommandReq;
import com.syvonix.finochatmessage.model.command.DispatchCommandRsp;
import com.syvonix.finochatmessage.model.command.GetCommandRsp;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CommandService {

    /**
     * A null botId leaves the botid query parameter out, so the request asks for the room's
     * commands without a bot filter.
     */
    @GET("appCenter/command/rooms/{roomId}")
    @NotNull
    Single<GetCommandRsp> getRoomCommand(@Path("roomId") @NotNull String roomId, @Query("botid") @Nullable String botId);

    /**
     * Here roomId travels as a query parameter, not as a path segment.
     */
    @POST("appCenter/command/dispatch")
    @NotNull
    Single<DispatchCommandRsp> dispatchCommand(@Query("roomId") @NotNull String roomId, @Body @NotNull DispatchCommandReq req);

}
