package com.syvonix.finocustomerservice.orders.knowledge;

import com.syvonix.finocustomerservice.model.WorkOrderEvent;

import n.b.k0.Predicate;

import org.jetbrains.annotations.NotNull;

import r.e0.d.Intrinsics;

public final class WorkOrderEventFilter<T> implements Predicate<Object> {
    public static final WorkOrderEventFilter INSTANCE = new WorkOrderEventFilter();

    /**
     * Only WorkOrderEvent instances pass, so the cast that follows on the stream cannot fail.
     */
    public final boolean test(@NotNull Object it) {
        Intrinsics.b(it, "it");
        return it instanceof WorkOrderEvent;
    }
}
