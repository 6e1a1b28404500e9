/*
 * Receives errors from the top integral rank request and discards them without logging or posting
 * anything.
 */
package com.syvonix.finocustomerservice.wallet;

import io.reactivex.functions.Consumer;

final class RankErrorHandler<T> implements Consumer<Throwable> {
    public static final RankErrorHandler INSTANCE = new RankErrorHandler();

    RankErrorHandler() {
    }

    @Override
    public final void accept(Throwable it) {
    }
}
