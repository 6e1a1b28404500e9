/*
 * Carries the place chosen in LocationActivity, or null when none was chosen, over the EventBus;
 * post() emits it so that LocationPlugin's subscriber can answer the waiting request.
 */
package com.syvonix.mop.plugins.events;

import com.syvonix.mop.plugins.modules.location.LocationActivity;

import org.jetbrains.annotations.Nullable;

public final class LocationEvent implements BusEvent {
    @Nullable
    private final LocationActivity.PlaceInfo location;

    public void post() {
        Poster.post(this);
    }

    public LocationEvent(@Nullable LocationActivity.PlaceInfo location) {
        this.location = location;
    }

    @Nullable
    public final LocationActivity.PlaceInfo getLocation() {
        return this.location;
    }
}
