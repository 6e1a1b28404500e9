package com.syvonix.finochat.finosearch.model;

import org.jetbrains.annotations.NotNull;

import r.e0.d.l_2;

/**
 * Common base of all search results; type is set once at construction and never changes.
 */
public class BaseSearchResult {
    @NotNull
    private final String type;

    @NotNull
    public final String getType() {
        return this.type;
    }

    public BaseSearchResult(@NotNull String type) {
        l_2.b(type, "type");
        this.type = type;
    }
}
