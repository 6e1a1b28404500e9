/*
 * Represents one message hit from the search response. It points at a room and an event by their
 * ids and carries the message text, a count and optional highlight strings. The object is
 * immutable apart from the highlights list, which is held by reference.
 */
package com.syvonix.finochat.finosearch.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
 * 消息
 */
public final class SearchMessageInfo {
    @SerializedName("message")
    @NotNull
    private final String message;
    @SerializedName("roomId")
    @NotNull
    private final String roomId;
    @SerializedName("eventId")
    @NotNull
    private final String eventId;
    /**
     * A plain int with no range check. Gson leaves it 0 when the count key is missing.
     */
    @SerializedName("count")
    private final int count;
    @SerializedName("highlights")
    @Nullable
    private final ArrayList<String> highlights;

    /**
     * message, roomId and eventId go through Intrinsics.checkParameterIsNotNull. count and highlights are stored as
     * given.
     */
    public SearchMessageInfo(@NotNull String message, @NotNull String roomId, @NotNull String eventId, int count, @Nullable ArrayList<String> highlights) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        Intrinsics.checkParameterIsNotNull(eventId, "eventId");
        this.message = message;
        this.roomId = roomId;
        this.eventId = eventId;
        this.count = count;
        this.highlights = highlights;
    }

    public final int getCount() {
        return this.count;
    }

    @NotNull
    public final String getEventId() {
        return this.eventId;
    }

    /**
     * Returns the stored list or null. The same ArrayList passed to the constructor comes back,
     * not a copy.
     */
    @Nullable
    public final ArrayList<String> getHighlights() {
        return this.highlights;
    }

    @NotNull
    public final String getMessage() {
        return this.message;
    }

    @NotNull
    public final String getRoomId() {
        return this.roomId;
    }
}
