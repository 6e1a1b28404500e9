/*
 * Wraps each text value in an Observable that emits just that value; the search field uses it as
 * the switchMap step after its debounce.
 */
package com.syvonix.finochatmessage.select.ui;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

final class TextToObservable<T, R>
  implements Function
{
    @NotNull
    public final Observable<CharSequence> apply(@NotNull CharSequence it)
    {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return Observable.just(it);
    }

    /**
     * Untyped entry point that casts the value to CharSequence before delegating to the typed
     * apply.
     */
    @Override
    public Object apply(Object value)
    {
        return this.apply((CharSequence)value);
    }

    public static final TextToObservable INSTANCE;

    private TextToObservable()
    {
    }

    static
    {
        TextToObservable mapper = new TextToObservable();
        INSTANCE = mapper;
    }
}
