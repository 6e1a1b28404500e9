/*
 * Wraps each text in a single-item Observable, so switchMap with this instance passes each
 * debounced text through unchanged.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

final class TextToObservable<T, R> implements Function<CharSequence, Observable<CharSequence>> {
    public static final TextToObservable instance = new TextToObservable<>();

    @Override
    @NotNull
    public final Observable<CharSequence> apply(@NotNull CharSequence it) {
        return Observable.just(it);
    }
}
