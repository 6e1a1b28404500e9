/*
 * Base for search result rows that holds only a type string, checked non-null, by which rows of
 * different kinds are told apart.
 */
package com.syvonix.finochat.finosearch.model;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public class BaseSearchResult {
    @NotNull
    private final String type;

    @NotNull
    public final String getType() {
        return this.type;
    }

    public BaseSearchResult(@NotNull String type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        this.type = type;
    }
}
