/*
 * Marks events for the shared EventBus and offers a helper that emits them onto it.
 */
package com.syvonix.mop.plugins.events;

public interface BusEvent {

    final class Poster {
        public static void post(BusEvent event) {
            EventBus.instance.emit(event);
        }
    }
}
