/*
 * Knowledge-base search result, always typed knowledge_base, holding seven display strings that
 * include an image, a group, a date and a url. All seven are non-null after construction. The
 * default-arguments constructor turns most omitted fields into empty strings, so blanks appear as
 * empty rather than null.
 */
package com.syvonix.finochat.finosearch.model;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class KnowledgeResult extends BaseSearchResult {
    @NotNull
    private final String matchedStr;
    @NotNull
    private final String title;
    @NotNull
    private final String description;
    @NotNull
    private final String image;
    @NotNull
    private final String group;
    @NotNull
    private final String date;
    @NotNull
    private final String url;

    @NotNull
    public final String getMatchedStr() {
        return this.matchedStr;
    }

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    @NotNull
    public final String getDescription() {
        return this.description;
    }

    @NotNull
    public final String getImage() {
        return this.image;
    }

    @NotNull
    public final String getGroup() {
        return this.group;
    }

    @NotNull
    public final String getDate() {
        return this.date;
    }

    @NotNull
    public final String getUrl() {
        return this.url;
    }

    /**
     * All seven arguments are checked in parameter order before any field is assigned, so the
     * first null argument stops construction.
     */
    public KnowledgeResult(@NotNull String matchedStr, @NotNull String title, @NotNull String description, @NotNull String image, @NotNull String group, @NotNull String date, @NotNull String url) {
        super("knowledge_base");

        Intrinsics.checkParameterIsNotNull(matchedStr, "matchedStr");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(description, "description");
        Intrinsics.checkParameterIsNotNull(image, "image");
        Intrinsics.checkParameterIsNotNull(group, "group");
        Intrinsics.checkParameterIsNotNull(date, "date");
        Intrinsics.checkParameterIsNotNull(url, "url");
        this.matchedStr = matchedStr;
        this.title = title;
        this.description = description;
        this.image = image;
        this.group = group;
        this.date = date;
        this.url = url;
    }

    // Default-arguments constructor: each set bit of the mask replaces that argument with "".
    public KnowledgeResult(String matchedStr, String title, String description, String image, String group, String date, String url, int mask, DefaultConstructorMarker marker) {
        // Bits 1, 2, 4, 8, 32 and 64 map to matchedStr, title, description, image, date and url.
        // Bit 16 is not read, so group always passes through as given. Example: mask 96 blanks
        // only date and url.
        this((mask & 1) != 0 ? "" : matchedStr,
                (mask & 2) != 0 ? "" : title,
                (mask & 4) != 0 ? "" : description,
                (mask & 8) != 0 ? "" : image,
                group,
                (mask & 32) != 0 ? "" : date,
                (mask & 64) != 0 ? "" : url);
    }
}
