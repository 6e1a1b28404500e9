package com.syvonix.finochat.finosearch.model;

import org.jetbrains.annotations.NotNull;

import r.e0.d.l_2;

public final class MoreCatalog extends BaseSearchResult {
    @NotNull
    private final String filterType;

    @NotNull
    public final String getFilterType() {
        return this.filterType;
    }

    /**
     * Row of fixed type "more" that carries only filterType, which must be non-null.
     */
    public MoreCatalog(@NotNull String filterType) {
        super("more");
        l_2.b(filterType, "filterType");
        this.filterType = filterType;
    }
}
