/*
 * A search result tagged "catalog" that carries a title alongside the matched text.
 */
package com.syvonix.finochat.finocontacts.contact.forward.model;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class Catalog extends BaseSearchResult {

    private final String title;

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    public Catalog(@NotNull String title, @NotNull String matchedString) {
        // The tag is fixed here. Because the null checks run after super, a null matchedString is
        // caught first by the base constructor's own check.
        super("catalog", matchedString);
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(matchedString, "matchedString");
        this.title = title;

    }

}
