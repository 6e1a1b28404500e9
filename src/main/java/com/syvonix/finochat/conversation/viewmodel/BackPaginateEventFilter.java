/*
 * RxJava predicate that passes only BackPaginateEvent instances, so the untyped RxBus stream can
 * safely be cast to BackPaginateEvent after this filter.
 */
package com.syvonix.finochat.conversation.viewmodel;

import com.syvonix.finochat.repository.eventbus.BackPaginateEvent;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class BackPaginateEventFilter<T> implements Predicate<Object> {

    public static final BackPaginateEventFilter INSTANCE = new BackPaginateEventFilter();

    @Override
    public final boolean test(@NotNull Object it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it instanceof BackPaginateEvent;
    }
}
