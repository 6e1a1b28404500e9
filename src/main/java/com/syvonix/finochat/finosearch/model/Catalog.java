/*
 * Section header row holding a non-null title. Its type is always catalog, so it can be told apart
 * from result rows by type alone.
 */
package com.syvonix.finochat.finosearch.model;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class Catalog extends BaseSearchResult {
    @NotNull
    private final String title;

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    public Catalog(@NotNull String title) {
        super("catalog");
        Intrinsics.checkParameterIsNotNull(title, "title");
        this.title = title;
    }
}
