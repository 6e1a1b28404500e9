/*
 * Success handler for the system-notice request; it receives the response string and does nothing
 * with it.
 */
package com.syvonix.finochatmessage.capture;

import io.reactivex.functions.Consumer;

final class NoticeSuccessConsumer<T> implements Consumer<String> {
     final public static NoticeSuccessConsumer INSTANCE = new NoticeSuccessConsumer();

     @Override
     final public void accept(String it) {
     }
}
