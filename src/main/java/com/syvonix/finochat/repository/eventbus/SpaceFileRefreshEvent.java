/*
 * Event carrying one non-null SpaceType, sent to RxBus subscribers by post and read back through
 * getType.
 */
package com.syvonix.finochat.repository.eventbus;

import com.syvonix.finochat.model.space.SpaceType;

import org.jetbrains.annotations.NotNull;

public final class SpaceFileRefreshEvent implements Event {
    @NotNull
    private final SpaceType type;

    @NotNull
    public final SpaceType getType() {
        return this.type;
    }

    public void post() {
        Event.DefaultImpls.post(this);
    }

    public SpaceFileRefreshEvent(@NotNull SpaceType type) {
        this.type = type;
    }
}
