/*
 * Success side-effect step that puts the "all" order type at index 0, in front of every fetched
 * type. It needs a mutable list, which AllOrderTypesMapper supplies earlier in the chain.
 */
package com.syvonix.finocustomerservice.record;

import com.syvonix.finocustomerservice.model.WorkOrderType;

import java.util.List;

import io.reactivex.functions.Consumer;

final class AllTypeInserter<T> implements Consumer<List<WorkOrderType>> {
   public static final AllTypeInserter INSTANCE = new AllTypeInserter();

   @Override
   public final void accept(List<WorkOrderType> it) {
      it.add(0, WorkOrderType.Companion.getORDER_TYPE_ALL());
   }
}
