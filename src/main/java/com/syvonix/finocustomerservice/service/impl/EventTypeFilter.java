/*
 * Bus predicate that passes only ModifiedEvent instances, so the cast that follows it in
 * OpenPersonalCardApi cannot fail.
 */
package com.syvonix.finocustomerservice.service.impl;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

public final class EventTypeFilter<T> implements Predicate<Object> {
    public static final EventTypeFilter INSTANCE = new EventTypeFilter();

    @Override
    public final boolean test(@NotNull Object event) {
        return event instanceof ModifiedEvent;
    }
}
