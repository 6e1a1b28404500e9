package com.syvonix.finocustomerservice.orders;

import com.syvonix.finocustomerservice.model.WorkOrderType;

import java.util.List;

import n.b.k0.Consumer;

import r.e0.d.Intrinsics;

/**
 * Passes each fetched type list to the adapter. The adapter rebuilds the pages and then tries to
 * select the requested order type.
 */
final class OrderTypeListConsumer<T> implements Consumer<List<WorkOrderType>> {
    final OrderTabFragment.OrderTypePagerAdapter $adapter;

    OrderTypeListConsumer(OrderTabFragment.OrderTypePagerAdapter adapter) {
        this.$adapter = adapter;
    }

    @Override
    public final void accept(List<WorkOrderType> it) {
        OrderTabFragment.OrderTypePagerAdapter adapter = this.$adapter;
        Intrinsics.a(it, "it");
        adapter.setWorkOrderTypes(it);
    }
}
