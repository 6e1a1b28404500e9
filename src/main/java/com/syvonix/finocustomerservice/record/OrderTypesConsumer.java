/*
 * Success consumer that passes a loaded order type list to a MyRecordActivity pager adapter. The
 * adapter then replaces its tabs and notifies the pager.
 */
package com.syvonix.finocustomerservice.record;

import com.syvonix.finocustomerservice.model.WorkOrderType;

import java.util.List;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class OrderTypesConsumer<T> implements Consumer<List<WorkOrderType>> {
   /**
    * Fixed at construction. Every list this consumer receives goes to this one adapter.
    */
   final MyRecordActivity.OrderTypeAdapter adapter;

   OrderTypesConsumer(MyRecordActivity.OrderTypeAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public final void accept(List<WorkOrderType> it) {
      MyRecordActivity.OrderTypeAdapter target = this.adapter;
      Intrinsics.checkExpressionValueIsNotNull(it, "it");
      target.setOrderTypes(it);
   }
}
