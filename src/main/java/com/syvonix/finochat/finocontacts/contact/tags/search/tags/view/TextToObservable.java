package com.syvonix.finochat.finocontacts.contact.tags.search.tags.view;

import n.b.Observable;
import n.b.k0.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps each text in a one-item Observable, so switchMap passes every debounced value through
 * unchanged.
 */
final class TextToObservable<T, R> implements Function<CharSequence, Observable<CharSequence>> {
    public static final TextToObservable instance;

    TextToObservable() {
    }

    static {
        instance = new TextToObservable();
    }

    @Override
    @NotNull
    public final Observable<CharSequence> apply(@NotNull final CharSequence it) {
        r.e0.d.Intrinsics.b(it, "it");
        return Observable.just(it);
    }
}
