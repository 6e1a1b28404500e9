package com.syvonix.finochat.finosearch.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.data.RoomSummary;

import r.e0.d.l_2;

/**
 * Group chat result; its type "chat" matches that key in CategoryMaps, and summary must be
 * non-null.
 */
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

    public ConversationSearchResult(@Nullable String matchedString, @NotNull RoomSummary summary) {
        super("chat");
        l_2.b(summary, "summary");

        this.matchedString = matchedString;
        this.summary = summary;
    }
}
