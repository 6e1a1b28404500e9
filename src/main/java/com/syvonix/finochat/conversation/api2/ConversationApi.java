/*
 * Declares Retrofit endpoints that each POST a JSON-style request body and return an RxJava
 * Observable of the parsed reply. Accepting or rejecting a friendship invitation both reply with a
 * RoomId, and the public-room query replies with a PublicRoomsResponse.
 */
package com.syvonix.finochat.conversation.api2;

import com.syvonix.finochat.model.contact.AcceptInvitation;
import com.syvonix.finochat.model.contact.RejectInvitation;
import com.syvonix.finochat.model.contact.RoomId;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.publicroom.PublicRoomsParams;
import org.gallarel.androidsdk.rest.model.publicroom.PublicRoomsResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ConversationApi {
    @POST("fed/friendship/accept")
    @NotNull
    Observable<RoomId> acceptFriendship(@Body @NotNull AcceptInvitation body);

    @POST("fed/friendship/reject")
    @NotNull
    Observable<RoomId> rejectFriendship(@Body @NotNull RejectInvitation body);

    @POST("channel/publicRooms")
    @NotNull
    Observable<PublicRoomsResponse> getPublicRooms(@Body @NotNull PublicRoomsParams publicRoomsParams);
}
