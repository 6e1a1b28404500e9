/*
 * Receives errors from the integral rank list request and discards them without logging or posting
 * anything.
 */
package com.syvonix.finocustomerservice.wallet;

import io.reactivex.functions.Consumer;

final class RanksErrorHandler<T> implements Consumer<Throwable> {
    public static final RanksErrorHandler INSTANCE = new RanksErrorHandler();

    RanksErrorHandler() {
    }

    @Override
    public final void accept(Throwable it) {
    }
}
