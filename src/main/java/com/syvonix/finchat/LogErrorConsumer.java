/*
 * Shared RxJava error handler that writes a failed stream's localized message to the error log
 * under the "OpenRoomBridge" tag.
 */
package com.syvonix.finchat;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class LogErrorConsumer<T> implements Consumer<Throwable> {
    public static final LogErrorConsumer INSTANCE = new LogErrorConsumer();

    public final void accept(Throwable it) {
        Log.Companion companion = Log.Companion;
        String localizedMessage = it.getLocalizedMessage();
        companion.e("OpenRoomBridge", localizedMessage);
    }

    LogErrorConsumer() {
    }
}
