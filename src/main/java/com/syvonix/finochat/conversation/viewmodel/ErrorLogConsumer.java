/*
 * Shared error handler that only logs a throwable's localized message, prefixed by a space, under
 * the ConversationsVM tag; the back-paginate subscription uses it.
 */
package com.syvonix.finochat.conversation.viewmodel;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

import kotlin.jvm.internal.Intrinsics;

final class ErrorLogConsumer<T> implements Consumer<Throwable> {

    public static final ErrorLogConsumer INSTANCE = new ErrorLogConsumer();

    @Override
    public final void accept(Throwable it) {
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        Log.e("ConversationsVM"," "+it.getLocalizedMessage());
    }
}
