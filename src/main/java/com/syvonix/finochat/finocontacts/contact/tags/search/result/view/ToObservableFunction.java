/*
 * Rx `switchMap` function that wraps each search text in a one-item Observable, so the text passes
 * through unchanged.
 */
package com.syvonix.finochat.finocontacts.contact.tags.search.result.view;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

final class ToObservableFunction<T, R> implements Function<CharSequence, ObservableSource<? extends CharSequence>> {

    public static final ToObservableFunction INSTANCE = new ToObservableFunction();

    @Override
    @NotNull
    public final Observable<CharSequence> apply(@NotNull CharSequence it) {
        // `just` emits the single value and completes, so `switchMap` gets exactly one item per
        // input.
        return Observable.just(it);
    }
}
