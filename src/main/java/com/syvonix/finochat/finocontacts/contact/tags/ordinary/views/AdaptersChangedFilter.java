/*
 * Passes only event-bus items that are OrdinaryTagsAdaptersChanged, so a subscriber can narrow the
 * untyped RxBus stream before casting it; the stateless INSTANCE is shared.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views;

import com.syvonix.finochat.finocontacts.contact.tags.ordinary.model.OrdinaryTagsAdaptersChanged;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class AdaptersChangedFilter<T> implements Predicate<Object> {
    public static final AdaptersChangedFilter INSTANCE = new AdaptersChangedFilter();

    /**
     * Throws on a null item; an item of any other type returns false.
     */
    public final boolean test(@NotNull Object it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it instanceof OrdinaryTagsAdaptersChanged;
    }

    AdaptersChangedFilter() {
    }
}
