/*
 * The top-level search response decoded from SearchApi. Its nullable data field holds the
 * SearchData payload found under the JSON key "data".
 */
package com.syvonix.finochat.finocontacts.contact.forward.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class SearchDataResp {
    @SerializedName(
        value = "data"
    )
    @Nullable
    private final SearchData data;

    @Nullable
    public final SearchData getData() {
        return this.data;
    }

    public SearchDataResp(@Nullable SearchData data) {
        this.data = data;
    }
}
