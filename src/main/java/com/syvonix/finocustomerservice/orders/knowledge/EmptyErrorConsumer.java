package com.syvonix.finocustomerservice.orders.knowledge;

import n.b.k0.Consumer;

/**
 * Every throwable it receives is dropped. Nothing is logged or shown.
 */
final class EmptyErrorConsumer<T> implements Consumer<Throwable> {
    public static final EmptyErrorConsumer INSTANCE = new EmptyErrorConsumer();

    public final void accept(Throwable it) {
    }
}
