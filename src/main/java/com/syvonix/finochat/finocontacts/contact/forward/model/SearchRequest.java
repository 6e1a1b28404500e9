/*
 * The body that SearchApi.getSearchData sends, serialized by Gson under the keys type, keyword and
 * rooms. The Java field keyWord maps to the lowercase key keyword through SerializedName, so
 * renaming the field does not change the wire format.
 */
package com.syvonix.finochat.finocontacts.contact.forward.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class SearchRequest {
    @SerializedName(
        value = "type"
    )
    private final int type;
    @SerializedName(
        value = "keyword"
    )
    @NotNull
    private final String keyWord;
    @SerializedName(
        value = "rooms"
    )
    @NotNull
    private final List<String> rooms;

    public final int getType() {
        return this.type;
    }

    @NotNull
    public final String getKeyWord() {
        return this.keyWord;
    }

    @NotNull
    public final List<String> getRooms() {
        return this.rooms;
    }

    /**
     * type is an int with no range check. keyWord and rooms must be non-null, and rooms is stored
     * without a copy.
     */
    public SearchRequest(int type, @NotNull String keyWord, @NotNull List<String> rooms) {
        Intrinsics.checkParameterIsNotNull(keyWord, "keyWord");
        Intrinsics.checkParameterIsNotNull(rooms, "rooms");
        this.type = type;
        this.keyWord = keyWord;
        this.rooms = rooms;
    }
}
