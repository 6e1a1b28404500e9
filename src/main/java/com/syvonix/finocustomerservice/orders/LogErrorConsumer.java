/*
 * Consumer holding no state that logs a Throwable at error level under the tag OrderFragment.
 */
package com.syvonix.finocustomerservice.orders;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class LogErrorConsumer<T> implements Consumer<Throwable> {
    public static final LogErrorConsumer instance = new LogErrorConsumer();

    @Override
    public final void accept(Throwable throwable) {
        Log.Companion companion = Log.Companion;
        String tag = "OrderFragment";
        Intrinsics.checkExpressionValueIsNotNull(throwable, "it");
        // getLocalizedMessage is called twice. When it returns null, the text falls back to
        // String.valueOf(throwable), so the logged message is never null.
        String localizedMessage = throwable.getLocalizedMessage() != null ? throwable.getLocalizedMessage() : String.valueOf(throwable);
        Intrinsics.checkExpressionValueIsNotNull(localizedMessage, "it.localizedMessage");
        companion.e(tag, localizedMessage);
    }
}
