/*
 * Logs a Throwable under the tag EditorSelectActivity, using its localized message or, when that
 * is null, its toString; it is the error callback for the createKnowledge request.
 */
package com.syvonix.finocustomerservice.orders.knowledge;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class EditorSelectErrorConsumer<T> implements Consumer<Throwable> {
    public static final EditorSelectErrorConsumer INSTANCE = new EditorSelectErrorConsumer();

    public final void accept(Throwable it) {
        Log.Companion log = Log.Companion;
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        String message = it.getLocalizedMessage() != null ? it.getLocalizedMessage() : it.toString();
        Intrinsics.checkExpressionValueIsNotNull(message, "it.localizedMessage");
        log.e("EditorSelectActivity", message);
    }
}
