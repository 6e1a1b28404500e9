/*
 * Passes only WorkOrderEvent objects, so a later cast to that type cannot fail; a null item throws
 * in the parameter check before the type test runs.
 */
package com.syvonix.finocustomerservice.orders.knowledge;

import com.syvonix.finocustomerservice.model.WorkOrderEvent;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class WorkOrderEventFilter<T> implements Predicate<Object> {
    public static final WorkOrderEventFilter INSTANCE = new WorkOrderEventFilter();

    public final boolean test(@NotNull Object it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it instanceof WorkOrderEvent;
    }
}
