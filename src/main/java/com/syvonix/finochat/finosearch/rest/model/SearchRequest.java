/*
 * Forms the body of a search call: Gson writes these three fields out under the JSON keys type,
 * keyword and rooms.
 */
package com.syvonix.finochat.finosearch.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class SearchRequest {

    @SerializedName("type")
    private final int type;
    /**
     * The JSON key is all lower case, unlike the field and getter names, so renaming the field
     * leaves the wire format unchanged.
     */
    @SerializedName("keyword")
    @NotNull
    private final String keyWord;
    @SerializedName("rooms")
    @NotNull
    private final List<String> rooms;
    public SearchRequest(int type, @NotNull String keyWord, @NotNull List<String> rooms) {
        Intrinsics.checkParameterIsNotNull(keyWord, "keyWord");
        Intrinsics.checkParameterIsNotNull(rooms, "rooms");
        this.type = type;
        this.keyWord = keyWord;
        this.rooms = rooms;
    }

    @NotNull
    public final String getKeyWord() {
        return this.keyWord;
    }

    @NotNull
    public final List<String> getRooms() {
        return this.rooms;
    }

    public final int getType() {
        return this.type;
    }
}
