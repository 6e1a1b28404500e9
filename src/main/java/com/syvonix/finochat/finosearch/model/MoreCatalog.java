/*
 * Row for a more-results entry, always typed more, that records which filter type to expand;
 * filterType must be non-null.
 */
package com.syvonix.finochat.finosearch.model;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class MoreCatalog extends BaseSearchResult {
    @NotNull
    private final String filterType;

    @NotNull
    public final String getFilterType() {
        return this.filterType;
    }

    public MoreCatalog(@NotNull String filterType) {
        super("more");
        Intrinsics.checkParameterIsNotNull(filterType, "filterType");
        this.filterType = filterType;
    }
}
