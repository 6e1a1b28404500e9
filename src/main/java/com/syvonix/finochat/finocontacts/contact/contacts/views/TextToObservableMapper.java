/*
 * Wraps each text in a one-item Observable, so the switchMap in the search screen passes every
 * debounced text through unchanged; one shared instance serves all callers.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.views;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

final class TextToObservableMapper<T, R> implements Function<CharSequence, Observable<CharSequence>> {
    @NotNull
    @Override
    public final Observable<CharSequence> apply(@NotNull CharSequence it) {
        return Observable.just(it);
    }

    public static final TextToObservableMapper instance = new TextToObservableMapper();
}
