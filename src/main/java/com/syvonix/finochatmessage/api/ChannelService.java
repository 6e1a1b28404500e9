/*
 * Declares Retrofit endpoints for channel rooms: looking one up, checking a name, creating,
 * joining openly or with a JoinChannelReq body, archiving and unarchiving, and inviting a verify
 * bot. Each roomId or name is substituted into the URL path. Calls that only need the outcome
 * return Response<Void>, so callers read the HTTP status without parsing a body.
 */
package com.syvonix.finochatmessage.api;

import com.syvonix.finochat.model.qrcode.QRCodeChannelResp;
import com.syvonix.finochatmessage.model.AddVerifyBotReq;
import com.syvonix.finochatmessage.model.CheckChannelRsp;
import com.syvonix.finochatmessage.model.CreateChannelReq;
import com.syvonix.finochatmessage.model.CreateChannelRsp;
import com.syvonix.finochatmessage.model.JoinChannelReq;
import com.syvonix.finochatmessage.model.JoinChannelRsp;

import io.reactivex.Single;
import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ChannelService {

    @GET("channel/channels/{roomId}")
    @NotNull
    Single<QRCodeChannelResp> getChannel(@Path("roomId") @NotNull String roomId);

    @GET("channel/checkname/{name}")
    @NotNull
    Single<CheckChannelRsp> checkChannelName(@Path("name") @NotNull String name);

    @POST("channel/createRoom")
    @NotNull
    Single<CreateChannelRsp> createRoom(@Body @NotNull CreateChannelReq req);

    /**
     * Sends no body; the roomId in the path alone identifies the room, unlike joinPrivateRoom,
     * which also posts a JoinChannelReq.
     */
    @POST("channel/rooms/{roomId}/join")
    @NotNull
    Single<JoinChannelRsp> joinRoom(@Path("roomId") @NotNull String roomId);

    @POST("channel/rooms/{roomId}/privateJoin")
    @NotNull
    Single<JoinChannelRsp> joinPrivateRoom(@Path("roomId") @NotNull String roomId, @NotNull @Body JoinChannelReq req);

    /**
     * Archive and unarchive share one path and differ only by verb: POST sets the archive state
     * and DELETE removes it.
     */
    @POST("channel/rooms/{roomId}/archive")
    @NotNull
    Observable<Response<Void>> archiveRoom(@Path("roomId") @NotNull String roomId);

    @DELETE("channel/rooms/{roomId}/archive")
    @NotNull
    Observable<Response<Void>> unarchiveRoom(@Path("roomId") @NotNull String roomId);

    /**
     * Returns a Single of Response<Void>, so success is judged from the status code alone.
     */
    @POST("channel/verify/invite")
    @NotNull
    Single<Response<Void>> addVerifyBot(@Body @NotNull AddVerifyBotReq req);
}
