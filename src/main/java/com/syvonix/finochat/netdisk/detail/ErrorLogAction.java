/*
 * Logs any Throwable as an error under a fixed tag and message. The shared INSTANCE can be passed
 * wherever an RxJava error consumer is expected.
 */
package com.syvonix.finochat.netdisk.detail;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class ErrorLogAction<T> implements Consumer<Throwable> {

    public static final ErrorLogAction INSTANCE = new ErrorLogAction();

    public final void accept(Throwable it) {
        Log.Companion companion = Log.Companion;
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        companion.e("SpaceDetailOperati", "getTrace", it);
    }

    ErrorLogAction() {
    }
}
