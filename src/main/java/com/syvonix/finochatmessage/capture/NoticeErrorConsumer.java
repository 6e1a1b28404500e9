package com.syvonix.finochatmessage.capture;

import n.b.k0.Consumer;

final class NoticeErrorConsumer<T> implements Consumer<Throwable> {
     final public static NoticeErrorConsumer INSTANCE = new NoticeErrorConsumer();

     @Override
     final public void accept(Throwable it) {
     }
}
