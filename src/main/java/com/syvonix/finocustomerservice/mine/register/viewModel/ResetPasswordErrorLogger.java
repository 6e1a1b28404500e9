/*
 * Logs a failed resetPassword subscription under the RegisterViewModel tag with the operation
 * name, and one shared instance serves as the error consumer.
 */
package com.syvonix.finocustomerservice.mine.register.viewModel;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class ResetPasswordErrorLogger<T> implements Consumer<Throwable> {
    public static final ResetPasswordErrorLogger instance = new ResetPasswordErrorLogger();

    ResetPasswordErrorLogger() {
    }

    @Override
    public final void accept(Throwable error) {
        Log.Companion companion = Log.Companion;
        Intrinsics.checkExpressionValueIsNotNull(error, "it");
        companion.e("RegisterViewModel", "resetPassword", error);
    }
}
