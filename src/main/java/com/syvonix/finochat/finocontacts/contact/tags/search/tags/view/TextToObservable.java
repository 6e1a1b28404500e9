/*
 * Wraps each search text in a one-item Observable, so the switchMap in initSearchInput passes
 * every debounced text on unchanged. One shared instance is used, and a null text fails the
 * parameter check.
 */
package com.syvonix.finochat.finocontacts.contact.tags.search.tags.view;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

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
        Intrinsics.checkParameterIsNotNull(it, "it");
        return Observable.just(it);
    }
}
