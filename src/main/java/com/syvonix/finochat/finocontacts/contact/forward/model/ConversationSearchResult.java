/*
 * A search result for a room. It pairs the room summary with the matched text and a mutable
 * multi-selection flag. Unlike the other result classes, its kind tag comes from the caller, and
 * the parameter is marked with SearchResultType.
 */
package com.syvonix.finochat.finocontacts.contact.forward.model;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.RoomSummary;

import kotlin.jvm.internal.Intrinsics;

public final class ConversationSearchResult extends BaseSearchResult {
    /**
     * Holds the same value as the base matchedString, and the override below returns this copy.
     */
    private final String matchedString;
    @Override
    @NotNull
    public String getMatchedString(){
        return this.matchedString;
    }

    /**
     * 搜索到的会话/群聊
     */
    @NotNull
    private final RoomSummary summary;

    @NotNull
    public final RoomSummary getSummary() {
        return this.summary;
    }

    private boolean multiSelection;

    public final boolean getMultiSelection() {
        return this.multiSelection;
    }

    public final void setMultiSelection(boolean multiSelection) {
        this.multiSelection = multiSelection;
    }

    /**
     * All three reference arguments are null-checked. The type check runs after super, so the base
     * constructor sees a null type first.
     */
    public ConversationSearchResult(@SearchResultType @NotNull String type, @NotNull String matchedString, @NotNull RoomSummary summary, boolean multiSelection) {
        super(type, matchedString);
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(matchedString, "matchedString");
        Intrinsics.checkParameterIsNotNull(summary, "summary");
        this.matchedString = matchedString;
        this.summary = summary;
        this.multiSelection = multiSelection;
    }

}
