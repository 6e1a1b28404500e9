/*
 * A shared Throwable consumer that logs the error with the message "intentNotices" under the
 * "IntegralRankViewModel" tag, posting nothing to any LiveData.
 */
package com.syvonix.finocustomerservice.feed;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class IntentNoticesErrorHandler<T> implements Consumer<Throwable> {
    public static final IntentNoticesErrorHandler<?> instance = new IntentNoticesErrorHandler<>();

    @Override
    public final void accept(Throwable it) {
        Log.Companion.e("IntegralRankViewModel", "intentNotices", it);
    }
}
