/*
 * Logs the localized message of a failed transfer under the turnOrder tag; doOnError in
 * submitTurnOrder has already pushed a Failure by then.
 */
package com.syvonix.finocustomerservice.orders.transorder;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class TurnOrderErrorLogger implements Consumer<Throwable> {
    public static final TurnOrderErrorLogger INSTANCE = new TurnOrderErrorLogger();

    @Override
    public final void accept(Throwable it) {
        Log.Companion log = Log.Companion;
        String message = it.getLocalizedMessage();
        log.e("turnOrder", message);
    }
}
