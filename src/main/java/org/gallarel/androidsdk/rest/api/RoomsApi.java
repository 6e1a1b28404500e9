package org.gallarel.androidsdk.rest.api;

import com.google.gson.JsonObject;

import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.publicroom.PublicRoomsParams;
import org.gallarel.androidsdk.rest.model.publicroom.PublicRoomsResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RoomsApi {
    @POST("createRoom")
    Call<JsonObject> createRoom(@Body Map<String, Object> params);

    @POST("join/{roomIdOrAlias}")
    Call<JsonObject> join(@Path("roomIdOrAlias") String roomIdOrAlias, @Body JsonObject params);

    @POST("rooms/{roomId}/invite")
    Call<Void> invite(@Path("roomId") String roomId, @Body Map<String, String> params);

    @POST("rooms/{roomId}/kick")
    Call<Void> kick(@Path("roomId") String roomId, @Body Map<String, String> params);

    @POST("rooms/{roomId}/leave")
    Call<Void> leave(@Path("roomId") String roomId, @Body JsonObject params);

    @PUT("rooms/{roomId}/send/{eventType}/{txnId}")
    Call<JsonObject> send(@Path("roomId") String roomId, @Path("eventType") String eventType, @Path("txnId") String txnId,
                          @Body JsonObject content);

    @PUT("rooms/{roomId}/state/{eventType}/{stateKey}")
    Call<JsonObject> sendStateEvent(@Path("roomId") String roomId, @Path("eventType") String eventType,
                                    @Path(value = "stateKey", encoded = true) String stateKey, @Body Object content);

    @GET("rooms/{roomId}/state")
    Call<java.util.List<Event>> state(@Path("roomId") String roomId);

    @PUT("rooms/{roomId}/redact/{eventId}/{txnId}")
    Call<JsonObject> redact(@Path("roomId") String roomId, @Path("eventId") String eventId, @Path("txnId") String txnId,
                            @Body JsonObject reason);

    @GET("rooms/{roomId}/messages")
    Call<JsonObject> messages(@Path("roomId") String roomId, @Query("from") String from, @Query("dir") String dir,
                              @Query("limit") int limit);

    @POST("rooms/{roomId}/receipt/m.read/{eventId}")
    Call<Void> sendReadReceipt(@Path("roomId") String roomId, @Path("eventId") String eventId, @Body JsonObject body);

    @POST("rooms/{roomId}/read_markers")
    Call<Void> sendReadMarker(@Path("roomId") String roomId, @Body Map<String, String> markers);

    @PUT("rooms/{roomId}/typing/{userId}")
    Call<Void> typing(@Path("roomId") String roomId, @Path("userId") String userId, @Body Map<String, Object> body);

    @PUT("user/{userId}/rooms/{roomId}/tags/{tag}")
    Call<Void> addTag(@Path("userId") String userId, @Path("roomId") String roomId, @Path("tag") String tag,
                      @Body Map<String, Object> content);

    @DELETE("user/{userId}/rooms/{roomId}/tags/{tag}")
    Call<Void> removeTag(@Path("userId") String userId, @Path("roomId") String roomId, @Path("tag") String tag);

    @PUT("user/{userId}/rooms/{roomId}/account_data/{type}")
    Call<Void> updateRoomAccountData(@Path("userId") String userId, @Path("roomId") String roomId, @Path("type") String type,
                                     @Body Map<String, Object> content);

    @POST("publicRooms")
    Call<PublicRoomsResponse> publicRooms(@Body PublicRoomsParams params);
}
