/*
 * Mapper that copies a list of order types into a new mutable list, so that AllTypeInserter can
 * add an entry at index 0 later in the chain. The untyped apply bridges the raw Function's Object
 * signature to the typed method.
 */
package com.syvonix.finocustomerservice.orders;

import com.syvonix.finocustomerservice.model.WorkOrderType;

import java.util.Collection;
import java.util.List;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

final class OrderTypeListCopier<T, R> implements Function {
    public static final OrderTypeListCopier instance = new OrderTypeListCopier();

    // Copies the list into a mutable one so that an entry can be inserted later
    @NotNull
    public final List<WorkOrderType> apply(@NotNull List<WorkOrderType> it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return CollectionsKt.toMutableList((Collection)it);
    }

    @Override
    public Object apply(Object o) {
        return apply((List) o);
    }
}
