/*
 * Ignores any Throwable; passing INSTANCE as an error callback keeps RxJava from treating the
 * error as unhandled.
 */
package com.syvonix.finocustomerservice.orders.knowledge;

import io.reactivex.functions.Consumer;

final class EmptyErrorConsumer<T> implements Consumer<Throwable> {
    public static final EmptyErrorConsumer INSTANCE = new EmptyErrorConsumer();

    public final void accept(Throwable it) {
    }
}
