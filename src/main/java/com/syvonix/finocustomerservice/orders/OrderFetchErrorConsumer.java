/*
 * Logs any Throwable from an order fetch as an error under the tag OrderViewModel, using the
 * shared INSTANCE as the error callback of fetchOrders subscriptions.
 */
package com.syvonix.finocustomerservice.orders;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class OrderFetchErrorConsumer<T> implements Consumer<Throwable> {
    public static final OrderFetchErrorConsumer INSTANCE = new OrderFetchErrorConsumer();

    public final void accept(Throwable it) {
        Log.Companion log = Log.Companion;
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        log.e("OrderViewModel", "fetchOrders", it);
    }
}
