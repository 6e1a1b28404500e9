/*
 * Base for bus events: post hands the event to the shared RxBus, where every current subscriber
 * sees it.
 */
package com.syvonix.finochat.repository.eventbus;

public interface Event {
    default void post() {
        DefaultImpls.post(this);
    }

    public static final class DefaultImpls {
        public static void post(Event event) {
            RxBus.INSTANCE.post(event);
        }
    }
}
