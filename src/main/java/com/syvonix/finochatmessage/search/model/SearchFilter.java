package com.syvonix.finochatmessage.search.model;

import androidx.annotation.Keep;

import org.jetbrains.annotations.NotNull;

/**
 * A filter used to advanced search.
 *
 * @property type Identifier for this search filter type.
 * @property name The display name of this filter.
 */
@Keep
public final class SearchFilter {

    @NotNull
    private final String type;
    @NotNull
    private final String name;


    @NotNull
    public final String getName() {
        return this.name;
    }

    @NotNull
    public final String getType() {
        return this.type;
    }

    public SearchFilter(@NotNull String type, @NotNull String name) {
        this.type = type;
        this.name = name;
    }

}
