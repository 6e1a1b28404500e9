package com.syvonix.finochatmessage.search.model;

import org.jetbrains.annotations.NotNull;

/**
 * Fields common to all search results.
 *
 * @property type Identifier for this search result type.
 */

public class BaseSearchResult {
    @NotNull
    private final String type;

    @NotNull
    public final String getType() {
        return this.type;
    }

    /**
     * type is required and fixed at construction. Each subclass passes its own identifier.
     */
    public BaseSearchResult(@NotNull String type) {
        this.type = type;
    }

}
