/*
 * Logs a failed verifyCode subscription under the RegisterViewModel tag with the operation name,
 * and one shared instance serves as the error consumer.
 */
package com.syvonix.finocustomerservice.mine.register.viewModel;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class VerifyCodeErrorLogger<T> implements Consumer<Throwable> {
    public static final VerifyCodeErrorLogger instance = new VerifyCodeErrorLogger();

    VerifyCodeErrorLogger() {
    }

    @Override
    public final void accept(Throwable error) {
        Log.Companion companion = Log.Companion;
        Intrinsics.checkExpressionValueIsNotNull(error, "it");
        companion.e("RegisterViewModel", "verifyCode", error);
    }
}
