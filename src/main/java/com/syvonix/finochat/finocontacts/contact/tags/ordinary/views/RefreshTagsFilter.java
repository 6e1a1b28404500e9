/*
 * Passes only bus items that are RefreshTagsManagerViews, letting the fragment filter the untyped
 * RxBus stream before its cast; the stateless INSTANCE is shared.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views;

import com.syvonix.finochat.finocontacts.contact.tags.ordinary.model.RefreshTagsManagerViews;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class RefreshTagsFilter<T> implements Predicate<Object> {
    public static final RefreshTagsFilter INSTANCE = new RefreshTagsFilter();

    /**
     * Throws on a null item; an item of any other type returns false.
     */
    public final boolean test(@NotNull Object it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it instanceof RefreshTagsManagerViews;
    }

    RefreshTagsFilter() {
    }
}
