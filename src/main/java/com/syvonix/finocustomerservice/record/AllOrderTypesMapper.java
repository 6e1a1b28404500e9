/*
 * RxJava map step that replaces the fetched order type list with a new mutable copy. Later steps
 * can then insert into it without altering the list the API returned.
 */
package com.syvonix.finocustomerservice.record;

import com.syvonix.finocustomerservice.model.WorkOrderType;

import java.util.Collection;
import java.util.List;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

final class AllOrderTypesMapper<T, R> implements Function<List<WorkOrderType>, List<WorkOrderType>> {
   public static final AllOrderTypesMapper INSTANCE = new AllOrderTypesMapper();

   @Override
   @NotNull
   public final List<WorkOrderType> apply(@NotNull List<WorkOrderType> it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
      // Kotlin's toMutableList builds a new ArrayList with the same elements. An empty input
      // yields an empty list that can still be written to.
      List mutableCopy = (List)CollectionsKt.toMutableList((Collection)it);
      return mutableCopy;
   }
}
