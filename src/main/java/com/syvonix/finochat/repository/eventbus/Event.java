package com.syvonix.finochat.repository.eventbus;

/**
 * Every event posts itself onto the shared RxBus through DefaultImpls.
 */
public interface Event {
    void post();

    public static final class DefaultImpls {
        public static void post(Event event) {
            RxBus.INSTANCE.post(event);
        }
    }
}
