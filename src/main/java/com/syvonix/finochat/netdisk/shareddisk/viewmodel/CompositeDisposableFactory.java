/*
 * Singleton zero-argument function that returns a new CompositeDisposable on each call. It is
 * handed to a lazy delegate, so a container is built only when first needed.
 */
package com.syvonix.finochat.netdisk.shareddisk.viewmodel;

import io.reactivex.disposables.CompositeDisposable;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CompositeDisposableFactory extends Lambda<CompositeDisposable> implements Function0<CompositeDisposable> {
    public static final CompositeDisposableFactory INSTANCE = new CompositeDisposableFactory();

    @Override
    @NotNull
    public final CompositeDisposable invoke() {
        return new CompositeDisposable();
    }

    CompositeDisposableFactory() {
        // Declares an arity of zero to match Function0.
        super(0);
    }
}
