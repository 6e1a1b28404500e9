// Stand-in for the AMap 2D map SDK's Marker (com.amap.api.maps2d, not on Maven Central): a marker
// held by its map until removed.
package com.amap.api.maps2d.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final MarkerOptions options;

    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public LatLng getPosition() { return options.position; }

    public String getTitle() { return options.title; }

    public void remove() { owner.remove(this); }
}
