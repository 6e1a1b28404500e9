/*
 * Generic search result that carries a caller-supplied type, a title and a description, and
 * rejects any of the three when it is null.
 */
package com.syvonix.finochat.finosearch.model;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class CommonSearchResult extends BaseSearchResult {
    @NotNull
    private final String title;
    @NotNull
    private final String description;

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    @NotNull
    public final String getDescription() {
        return this.description;
    }

    public CommonSearchResult(@NotNull String type, @NotNull String title, @NotNull String description) {
        // super(type) runs first, so a null type fails inside BaseSearchResult before the check on
        // the next line.
        super(type);
        Intrinsics.checkParameterIsNotNull(type, "type");

        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(description, "description");
        this.title = title;
        this.description = description;
    }
}
