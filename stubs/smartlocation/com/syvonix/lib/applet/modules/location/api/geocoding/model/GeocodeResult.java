// Stand-in for the Smart Location library's forward-geocoding result (see SmartLocation).
package com.syvonix.lib.applet.modules.location.api.geocoding.model;

import android.location.Location;

public class GeocodeResult {

    private final String name;
    private final Location location;

    public GeocodeResult(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }
}
