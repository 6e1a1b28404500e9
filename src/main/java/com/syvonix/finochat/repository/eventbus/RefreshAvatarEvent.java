/*
 * Event with no data; its type alone is the signal, posted through RxBus.
 */
package com.syvonix.finochat.repository.eventbus;

public final class RefreshAvatarEvent implements Event {
    public void post() {
        Event.DefaultImpls.post(this);
    }
}
