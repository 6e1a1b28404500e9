/*
 * A search result tagged "more" that has no data of its own.
 */
package com.syvonix.finochat.finocontacts.contact.forward.model;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

/**
 * “更多”类型的搜索结果
 */
public final class MoreSearchResult extends BaseSearchResult {
    /**
     * The no-argument form passes an empty matched text.
     */
    public MoreSearchResult() {
        this("");
    }

    public MoreSearchResult(@NotNull String matchedString) {
        super("more", matchedString);
        Intrinsics.checkParameterIsNotNull(matchedString, "matchedString");
    }

}
