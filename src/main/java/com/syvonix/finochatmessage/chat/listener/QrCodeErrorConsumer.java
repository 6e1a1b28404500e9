/*
 * Error handler for the background QR decode in QrCodeOption. It only logs the throwable under the
 * MessageOptions tag with a checkEnable() label.
 */
package com.syvonix.finochatmessage.chat.listener;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class QrCodeErrorConsumer<T> implements Consumer<Throwable> {

    public static final QrCodeErrorConsumer INSTANCE = new QrCodeErrorConsumer();

    @Override
    public final void accept(Throwable it) {
        Log.Companion companion = Log.Companion;
        companion.e("MessageOptions", "checkEnable()", it);
    }
}
