package com.syvonix.finocustomerservice.record;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

/** Passes each item on to a Kotlin function. */
final class FunctionConsumer<T> implements Consumer<T> {
    private final Function1 function;

    FunctionConsumer(Function1 function) {
        this.function = function;
    }

    @Override
    public final void accept(T t) {
        // The function's return value is discarded; only its side effect matters.
        this.function.invoke(t);
    }
}
