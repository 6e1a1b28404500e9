// Stand-in for the AMap 2D map SDK's MarkerOptions (com.amap.api.maps2d, not on Maven Central).
package com.amap.api.maps2d.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    boolean draggable;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }

    public MarkerOptions title(String title) { this.title = title; return this; }

    public MarkerOptions draggable(boolean draggable) { this.draggable = draggable; return this; }
}
