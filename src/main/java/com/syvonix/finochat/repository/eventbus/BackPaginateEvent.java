/*
 * Event carrying a single success flag, posted to subscribers through RxBus.
 */
package com.syvonix.finochat.repository.eventbus;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BackPaginateEvent implements Event {
    private final boolean success;

    public final boolean getSuccess() {
        return this.success;
    }

    public void post() {
        Event.DefaultImpls.post(this);
    }

    public BackPaginateEvent(boolean success) {
        this.success = success;
    }

    /**
     * If bit 0 of mask is set, false replaces the given flag; the no-argument constructor passes
     * 1, so it yields false.
     */
    public BackPaginateEvent(boolean success, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? false : success);
    }

    public BackPaginateEvent() {
        this(false, 1, (DefaultConstructorMarker)null);
    }
}
