/*
 * Wraps the JSON response of a search, whose data key holds the SearchData payload. getData
 * returns null when that key is absent or null.
 */
package com.syvonix.finochat.finosearch.rest.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class SearchDataResp {
    @SerializedName("data")
    @Nullable
    private final SearchData data;

    public SearchDataResp(@Nullable SearchData data) {
        this.data = data;
    }

    @Nullable
    public final SearchData getData() {
        return this.data;
    }
}
