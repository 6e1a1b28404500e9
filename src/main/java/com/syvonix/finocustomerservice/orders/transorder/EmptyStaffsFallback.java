/*
 * Turns any error from the server staff request into an empty list, so the chain keeps going,
 * NonEmptyStaffsFilter drops that list, and the default empty list is emitted.
 */
package com.syvonix.finocustomerservice.orders.transorder;

import com.syvonix.finocustomerservice.model.StaffOnline;

import java.util.List;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

import kotlin.collections.CollectionsKt;

final class EmptyStaffsFallback implements Function<Throwable, List<? extends StaffOnline>> {
    public static final EmptyStaffsFallback INSTANCE = new EmptyStaffsFallback();

    @Override
    @NotNull
    public final List<StaffOnline> apply(@NotNull Throwable it) {
        return CollectionsKt.emptyList();
    }
}
