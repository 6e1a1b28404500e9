/*
 * A shared Throwable consumer that logs the error with the message "intents" under the
 * "IntegralRankViewModel" tag, posting nothing anywhere.
 */
package com.syvonix.finocustomerservice.feed;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class IntentsErrorHandler<T> implements Consumer<Throwable> {
    public static final IntentsErrorHandler<?> instance = new IntentsErrorHandler<>();

    @Override
    public final void accept(Throwable it) {
        Log.Companion.e("IntegralRankViewModel", "intents", it);
    }
}
