package com.syvonix.finochat.conversation.viewmodel;

import n.b.k0.Consumer;

import org.gallarel.androidsdk.util.Log;

import r.e0.d.Intrinsics;

/**
 * Shared, stateless error sink. It logs only the localized message, with no stack trace.
 */
final class ErrorLogConsumer<T> implements Consumer<Throwable> {

    public static final ErrorLogConsumer INSTANCE = new ErrorLogConsumer();

    @Override
    public final void accept(Throwable it) {
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        Log.e("ConversationsVM"," "+it.getLocalizedMessage());
    }
}
