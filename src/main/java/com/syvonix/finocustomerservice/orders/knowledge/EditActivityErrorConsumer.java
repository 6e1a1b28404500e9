/*
 * Logs a Throwable under the tag EditActivity, using its localized message or, when that is null,
 * its toString; the shared INSTANCE serves as an RxJava error callback.
 */
package com.syvonix.finocustomerservice.orders.knowledge;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class EditActivityErrorConsumer<T> implements Consumer<Throwable> {
    public static final EditActivityErrorConsumer INSTANCE = new EditActivityErrorConsumer();

    public final void accept(Throwable it) {
        Log.Companion log = Log.Companion;
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        String message = it.getLocalizedMessage() != null ? it.getLocalizedMessage() : it.toString();
        Intrinsics.checkExpressionValueIsNotNull(message, "it.localizedMessage");
        log.e("EditActivity", message);
    }
}
