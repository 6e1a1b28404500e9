/*
 * A shared Throwable consumer that logs the error, with its stack trace, as "review" under the
 * "DiscoverFragment" tag.
 */
package com.syvonix.finocustomerservice.feed;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class ReviewErrorLogger<T> implements Consumer<Throwable> {
    public static final ReviewErrorLogger<?> instance = new ReviewErrorLogger<>();

    @Override
    public final void accept(Throwable it) {
        Log.Companion.e("DiscoverFragment", "review", it);
    }
}
