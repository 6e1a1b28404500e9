/*
 * Keeps only non-empty staff lists, so first() in refreshOnlineStatus takes the first source that
 * has staff.
 */
package com.syvonix.finocustomerservice.orders.transorder;

import com.syvonix.finocustomerservice.model.StaffOnline;

import java.util.List;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

final class NonEmptyStaffsFilter implements Predicate {
    public static final NonEmptyStaffsFilter INSTANCE = new NonEmptyStaffsFilter();

    public final boolean test(@NotNull List<StaffOnline> it) {
        return !it.isEmpty();
    }

    /**
     * Raw bridge: casts to List, so any other input throws ClassCastException.
     */
    @Override
    public boolean test(Object o) {
        return test((List) o);
    }
}
