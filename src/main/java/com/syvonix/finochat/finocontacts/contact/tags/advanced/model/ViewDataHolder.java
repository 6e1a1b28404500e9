/*
 * Immutable holder for a single nullable TagResult, which is null when the no-argument constructor
 * is used.
 */
package com.syvonix.finochat.finocontacts.contact.tags.advanced.model;

import com.syvonix.finochat.model.tags.TagResult;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ViewDataHolder {
    @Nullable
    private final TagResult tagResult;

    public ViewDataHolder() {
        this(null, 1, null);
    }

    public ViewDataHolder(@Nullable TagResult tagResult) {
        this.tagResult = tagResult;
    }

    public ViewDataHolder(TagResult tagResult, int index, DefaultConstructorMarker defaultConstructorMarker) {
        // When bit 0 of index is set the argument is ignored and null is stored; the no-argument
        // constructor passes index 1, so tagResult ends up null.
        this((index & 1) != 0 ? null : tagResult);
    }

    @Nullable
    public final TagResult getTagResult() {
        return this.tagResult;
    }
}
