/*
 * Chat search result, always typed chat, that wraps a required RoomSummary together with an
 * optional matched string.
 */
package com.syvonix.finochat.finosearch.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.data.RoomSummary;

import kotlin.jvm.internal.Intrinsics;

public final class ConversationSearchResult extends BaseSearchResult {
    @Nullable
    private final String matchedString;
    @NotNull
    private final RoomSummary summary;

    @Nullable
    public final String getMatchedString() {
        return this.matchedString;
    }

    @NotNull
    public final RoomSummary getSummary() {
        return this.summary;
    }

    /**
     * Only summary is checked; a null matchedString is stored as given, so callers of
     * getMatchedString must allow null.
     */
    public ConversationSearchResult(@Nullable String matchedString, @NotNull RoomSummary summary) {
        super("chat");
        Intrinsics.checkParameterIsNotNull(summary, "summary");

        this.matchedString = matchedString;
        this.summary = summary;
    }
}
