/*
 * Event carrying a single fromNetwork flag, posted to subscribers through RxBus.
 */
package com.syvonix.finochat.repository.eventbus;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ContactsUIEvent implements Event {
    private final boolean fromNetwork;

    public final boolean getFromNetwork() {
        return this.fromNetwork;
    }

    public void post() {
        Event.DefaultImpls.post(this);
    }

    public ContactsUIEvent(boolean fromNetwork) {
        this.fromNetwork = fromNetwork;
    }

    /**
     * When bit 0 of mask is set, false replaces the given flag; the no-argument constructor relies
     * on this to default to false.
     */
    public ContactsUIEvent(boolean fromNetwork, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? false : fromNetwork);
    }

    public ContactsUIEvent() {
        this(false, 1, (DefaultConstructorMarker)null);
    }
}
