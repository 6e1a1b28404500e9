/*
 * Holds one knowledge entry from the search response. Title, description, group, date and url are
 * required strings, and image is the one nullable field. The date is kept as a raw string, so any
 * parsing or formatting is left to the caller.
 */
package com.syvonix.finochat.finosearch.rest.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
 * 知识库
 */
public final class SearchKnowledge {
    @SerializedName("title")
    @NotNull
    private final String title;
    @SerializedName("description")
    @NotNull
    private final String description;
    @SerializedName("")
    @Nullable
    private final String image;
    @SerializedName("group")
    @NotNull
    private final String group;
    @SerializedName("date")
    @NotNull
    private final String date;
    @SerializedName("url")
    @NotNull
    private final String url;

    /**
     * Checks every argument except image with Intrinsics.checkParameterIsNotNull. A null image is
     * accepted, while a null title, description, group, date or url throws before any field is
     * set.
     */
    public SearchKnowledge(@NotNull String title, @NotNull String description, @Nullable String image, @NotNull String group, @NotNull String date, @NotNull String url) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(description, "description");
        Intrinsics.checkParameterIsNotNull(group, "group");
        Intrinsics.checkParameterIsNotNull(date, "date");
        Intrinsics.checkParameterIsNotNull(url, "url");
        this.title = title;
        this.description = description;
        this.image = image;
        this.group = group;
        this.date = date;
        this.url = url;
    }

    @NotNull
    public final String getDate() {
        return this.date;
    }

    @NotNull
    public final String getDescription() {
        return this.description;
    }

    @NotNull
    public final String getGroup() {
        return this.group;
    }

    /**
     * May return null, so callers that show an image need a fallback.
     */
    @Nullable
    public final String getImage() {
        return this.image;
    }

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    @NotNull
    public final String getUrl() {
        return this.url;
    }
}
