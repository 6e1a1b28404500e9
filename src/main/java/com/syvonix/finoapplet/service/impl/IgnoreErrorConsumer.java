/*
 * Error handler that swallows any Throwable, so a failed background refresh in addToMyApplets
 * reaches neither RxJava's default error handling nor the caller.
 */
package com.syvonix.finoapplet.service.impl;

import io.reactivex.functions.Consumer;

final class IgnoreErrorConsumer<T> implements Consumer<Throwable> {
    public static final IgnoreErrorConsumer INSTANCE = new IgnoreErrorConsumer();

    IgnoreErrorConsumer() {
    }

    @Override
    public final void accept(Throwable th) {
    }
}
