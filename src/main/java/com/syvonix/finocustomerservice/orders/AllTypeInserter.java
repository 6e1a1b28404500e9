/*
 * Consumer that inserts the ORDER_TYPE_ALL entry at index 0 of the given list, which must
 * therefore allow insertion. The shared instance holds no state, so one object serves every chain.
 */
package com.syvonix.finocustomerservice.orders;

import com.syvonix.finocustomerservice.model.WorkOrderType;

import java.util.List;

import io.reactivex.functions.Consumer;

final class AllTypeInserter<T> implements Consumer<List<WorkOrderType>> {
    public static final AllTypeInserter instance = new AllTypeInserter();

    @Override
    public final void accept(List<WorkOrderType> it) {
        it.add(0, WorkOrderType.Companion.getORDER_TYPE_ALL());
    }
}
