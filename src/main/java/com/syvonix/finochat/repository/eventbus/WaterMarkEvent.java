/*
 * Event carrying a single visibility flag for RxBus subscribers; unlike the other flag events, it
 * has no default constructor.
 */
package com.syvonix.finochat.repository.eventbus;

public final class WaterMarkEvent implements Event {
    private final boolean visible;

    public final boolean getVisible() {
        return this.visible;
    }

    public void post() {
        Event.DefaultImpls.post(this);
    }

    public WaterMarkEvent(boolean visible) {
        this.visible = visible;
    }
}
