/*
 * Supplies a fresh CompositeDisposable each time it is invoked; RegisterViewModel passes the
 * shared instance to LazyKt.lazy, so its container is built only on first use.
 */
package com.syvonix.finocustomerservice.mine.register.viewModel;

import io.reactivex.disposables.CompositeDisposable;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CompositesFactory extends Lambda<CompositeDisposable> implements Function0<CompositeDisposable> {
    public static final CompositesFactory instance = new CompositesFactory();

    CompositesFactory() {
        super(0);
    }

    @Override
    @NotNull
    public final CompositeDisposable invoke() {
        return new CompositeDisposable();
    }
}
