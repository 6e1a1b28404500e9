package com.syvonix.finocustomerservice.record;

import com.syvonix.finocustomerservice.model.WorkOrderType;

import java.util.Collection;
import java.util.List;

import n.b.k0.Function;

import org.jetbrains.annotations.NotNull;

import r.e0.d.Intrinsics;
import r.z.CollectionsKt;

/**
 * Returns a mutable copy of the order type list, so AllTypeInserter can add to it without changing
 * the API's list.
 */
final class AllOrderTypesMapper<T, R> implements Function<List<WorkOrderType>, List<WorkOrderType>> {
   public static final AllOrderTypesMapper INSTANCE = new AllOrderTypesMapper();

   @Override
   @NotNull
   public final List<WorkOrderType> apply(@NotNull List<WorkOrderType> it) {
      Intrinsics.b(it, "it");
      List mutableCopy = (List)CollectionsKt.b((Collection)it);
      return mutableCopy;
   }
}
