/*
 * Wraps a mutable list of tag strings under the JSON key tags for Gson; the constructor rejects a
 * null list, and the getter returns the stored list itself, so changes to it are seen by every
 * holder.
 */
package com.syvonix.finochat.model.tags;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class FriendTags {
    @SerializedName(value="tags")
    @NotNull
    private final ArrayList<String> tags;

    public FriendTags(@NotNull ArrayList<String> tags) {
        Intrinsics.checkParameterIsNotNull(tags, "tags");
        this.tags = tags;
    }

    @NotNull
    public final ArrayList<String> getTags() {
        return this.tags;
    }
}
