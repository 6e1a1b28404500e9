/*
 * Stateless RxJava predicate, shared through INSTANCE, that lets through only
 * AdvancedFilterLimitRefresh items from a stream of mixed event types.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views;

import com.syvonix.finochat.finocontacts.contact.tags.advanced.model.AdvancedFilterLimitRefresh;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

public final class AdvancedRefreshFilter implements Predicate<Object> {
    public static final com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.AdvancedRefreshFilter INSTANCE;

    static  {
        INSTANCE = new AdvancedRefreshFilter();
    }

    @Override
    public final boolean test(@NotNull Object object0) {
        // TagsTypesActivity applies this before cast, so the cast only ever sees matching events.
        return object0 instanceof AdvancedFilterLimitRefresh;
    }
}
