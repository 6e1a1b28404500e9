/*
 * Wraps a single room id, sent under the JSON key roomId. The constructor rejects null and the
 * field is final, so getRoomId always returns a non-null value.
 */
package com.syvonix.finochat.model.contact;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class RoomId {
    @SerializedName("roomId")
    @NotNull
    private final String roomId;

    public RoomId(@NotNull String roomId) {
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        this.roomId = roomId;
    }

    @NotNull
    public final String getRoomId() {
        return roomId;
    }
}
