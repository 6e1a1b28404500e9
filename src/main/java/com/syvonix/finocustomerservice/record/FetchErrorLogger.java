/*
 * Shared error handler for the order-record request: it logs the throwable under the
 * RecordViewModel tag with the fetchOrderRecord label and does nothing else.
 */
package com.syvonix.finocustomerservice.record;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class FetchErrorLogger<T> implements Consumer<Throwable> {
    public static final FetchErrorLogger INSTANCE = new FetchErrorLogger();

    FetchErrorLogger() {
    }

    @Override
    public final void accept(Throwable error) {
        Log.Companion companion = Log.Companion;
        companion.e("RecordViewModel", "fetchOrderRecord", error);
    }
}
