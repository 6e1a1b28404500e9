/*
 * Holds three optional strings that Gson maps to and from the JSON keys fcid, description and
 * detail through the SerializedName annotations. Nothing is validated, so any field can stay null
 * and each getter may return null.
 */
package com.syvonix.finochat.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class BotInfo {
    @SerializedName("fcid")
    @Nullable
    private final String fcid;
    @SerializedName("description")
    @Nullable
    private final String description;
    @SerializedName("detail")
    @Nullable
    private final String detail;

    /**
     * Takes all three values as given, null included, with no checks or defaults.
     */
    public BotInfo(@Nullable String fcid, @Nullable String description, @Nullable String detail) {
        this.fcid = fcid;
        this.description = description;
        this.detail = detail;
    }

    @Nullable
    public final String getDescription() {
        return description;
    }

    @Nullable
    public final String getDetail() {
        return detail;
    }

    @Nullable
    public final String getFcid() {
        return fcid;
    }
}
