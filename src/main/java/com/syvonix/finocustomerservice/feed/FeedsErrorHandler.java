/*
 * A shared Throwable consumer that logs only the error's localized message, with no stack trace,
 * under the "IntegralRankViewModel" tag.
 */
package com.syvonix.finocustomerservice.feed;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class FeedsErrorHandler<T> implements Consumer<Throwable> {
    public static final FeedsErrorHandler<?> instance = new FeedsErrorHandler<>();

    @Override
    public final void accept(Throwable it) {
        Log.Companion.e("IntegralRankViewModel", it.getLocalizedMessage());
    }
}
