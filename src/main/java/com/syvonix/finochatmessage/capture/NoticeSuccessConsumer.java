package com.syvonix.finochatmessage.capture;

import n.b.k0.Consumer;

final class NoticeSuccessConsumer<T> implements Consumer<String> {
     final public static NoticeSuccessConsumer INSTANCE = new NoticeSuccessConsumer();

     @Override
     final public void accept(String it) {
     }
}
