/*
 * Error handler for the system-notice request; it receives the throwable and does nothing with it.
 */
package com.syvonix.finochatmessage.capture;

import io.reactivex.functions.Consumer;

final class NoticeErrorConsumer<T> implements Consumer<Throwable> {
     final public static NoticeErrorConsumer INSTANCE = new NoticeErrorConsumer();

     @Override
     final public void accept(Throwable it) {
     }
}
