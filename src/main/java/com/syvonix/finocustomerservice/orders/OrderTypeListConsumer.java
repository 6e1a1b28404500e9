/*
 * Consumer that passes a received list of order types to the pager adapter it was built with. The
 * adapter's setter refreshes the pages and selects the tab for the fragment's order type. This is
 * therefore the point where loaded types reach the screen. A null list fails the check before the
 * adapter is touched.
 */
package com.syvonix.finocustomerservice.orders;

import com.syvonix.finocustomerservice.model.WorkOrderType;

import java.util.List;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class OrderTypeListConsumer<T> implements Consumer<List<WorkOrderType>> {
    final OrderTabFragment.OrderTypePagerAdapter $adapter;

    OrderTypeListConsumer(OrderTabFragment.OrderTypePagerAdapter adapter) {
        this.$adapter = adapter;
    }

    @Override
    public final void accept(List<WorkOrderType> it) {
        OrderTabFragment.OrderTypePagerAdapter adapter = this.$adapter;
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        adapter.setWorkOrderTypes(it);
    }
}
