/*
 * Holds a tag request body serialized with Gson: an fcid, a list of target fcids, a tag and an
 * optional newTag, each mapped to a JSON key of the same name. The four-argument constructor
 * rejects a null fcid, toFcid or tag. The synthetic constructor lets Kotlin callers omit newTag.
 */
package com.syvonix.finochat.model.tags;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BaseTag {
    @SerializedName(value="fcid")
    @NotNull
    private final String fcid;
    @SerializedName(value="newTag")
    @Nullable
    private final String newTag;
    @SerializedName(value="tag")
    @NotNull
    private final String tag;
    @SerializedName(value="toFcid")
    @NotNull
    private final List<String> toFcid;

    public BaseTag(@NotNull String fcid, @NotNull List<String> toFcid, @NotNull String tag, @Nullable String newTag) {
        Intrinsics.checkParameterIsNotNull(fcid, "fcid");
        Intrinsics.checkParameterIsNotNull(toFcid, "toFcid");
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        this.fcid = fcid;
        this.toFcid = toFcid;
        this.tag = tag;
        this.newTag = newTag;
    }

    // Defaults newTag to null when bit 8 of the mask is set.
    public BaseTag(String fcid, List<String> toFcid, String tag, String newTag, int defaultsMask, DefaultConstructorMarker marker) {
        this(fcid, toFcid, tag, (defaultsMask & 8) != 0 ? null : newTag);
    }

    @NotNull
    public final String getFcid() {
        return this.fcid;
    }

    @Nullable
    public final String getNewTag() {
        return this.newTag;
    }

    @NotNull
    public final String getTag() {
        return this.tag;
    }

    @NotNull
    public final List<String> getToFcid() {
        return this.toFcid;
    }
}
