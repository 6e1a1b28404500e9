/*
 * Message search result with a caller-supplied type, the raw search key, the list of matched
 * strings, the room and event it refers to, a description and a count. Every reference field, the
 * list included, is required non-null.
 */
package com.syvonix.finochat.finosearch.model;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class MessageSearchResult extends BaseSearchResult {
    @NotNull
    private final String rawKeyString;
    /**
     * Stored by reference: the caller's list and this object share one ArrayList, so later edits
     * through either show up in both.
     */
    @NotNull
    private final ArrayList<String> matchedString;
    @NotNull
    private final String roomName;
    @NotNull
    private final String roomId;
    @NotNull
    private final String eventId;
    @NotNull
    private final String description;
    /**
     * Taken as given: no range is enforced, so zero or negative values are stored unchanged.
     */
    private final int count;

    @NotNull
    public final String getRawKeyString() {
        return this.rawKeyString;
    }

    @NotNull
    public final ArrayList<String> getMatchedString() {
        return this.matchedString;
    }

    @NotNull
    public final String getRoomName() {
        return this.roomName;
    }

    @NotNull
    public final String getRoomId() {
        return this.roomId;
    }

    @NotNull
    public final String getEventId() {
        return this.eventId;
    }

    @NotNull
    public final String getDescription() {
        return this.description;
    }

    public final int getCount() {
        return this.count;
    }

    public MessageSearchResult(@NotNull String type, @NotNull String rawKeyString, @NotNull ArrayList<String> matchedString, @NotNull String roomName, @NotNull String roomId, @NotNull String eventId, @NotNull String description, int count) {
        // super(type) runs first, so a null type is rejected by BaseSearchResult before the check
        // on the next line.
        super(type);
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(rawKeyString, "rawKeyString");
        Intrinsics.checkParameterIsNotNull(matchedString, "matchedString");
        Intrinsics.checkParameterIsNotNull(roomName, "roomName");
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        Intrinsics.checkParameterIsNotNull(eventId, "eventId");
        Intrinsics.checkParameterIsNotNull(description, "description");

        this.rawKeyString = rawKeyString;
        this.matchedString = matchedString;
        this.roomName = roomName;
        this.roomId = roomId;
        this.eventId = eventId;
        this.description = description;
        this.count = count;
    }
}
