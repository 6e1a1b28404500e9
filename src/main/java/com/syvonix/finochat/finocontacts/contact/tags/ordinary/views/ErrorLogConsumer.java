/*
 * Logs a stream error at error level under the "TagsTypesFragment" tag; the fragment passes the
 * shared INSTANCE as the error handler of its tag request.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class ErrorLogConsumer<T> implements Consumer<Throwable> {
    public static final ErrorLogConsumer INSTANCE = new ErrorLogConsumer();

    public final void accept(Throwable it) {
        Log.Companion companion = Log.Companion;
        java.lang.String tag = "TagsTypesFragment";
        String localizedMessage = it.getLocalizedMessage();
        // A Throwable may carry no message, so its toString is logged instead, which still names
        // the exception class.
        if (localizedMessage == null) {
            localizedMessage = it.toString();
        }
        Intrinsics.checkExpressionValueIsNotNull(localizedMessage, "it.localizedMessage");
        companion.e(tag, localizedMessage);
    }

    ErrorLogConsumer() {
    }
}
