/*
 * Stop condition for ProviderSearch's polling: takeUntil passes each tick here and completes the
 * stream once the shared holder contains a location.
 */
package com.syvonix.lib.applet.location;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

final class LocationPresentPredicate<T> implements Predicate<Long> {
    final ProviderSearch search;

    LocationPresentPredicate(ProviderSearch search) {
        this.search = search;
    }

    @Override
    public final boolean test(@NotNull Long it) {
        return this.search.result.element != null;
    }
}
