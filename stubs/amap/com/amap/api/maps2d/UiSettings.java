// Stand-in for the AMap 2D map SDK's UiSettings (com.amap.api.maps2d, not on Maven Central): which
// of the map's own controls show.
package com.amap.api.maps2d;

public final class UiSettings {
    private boolean myLocationButtonEnabled;
    private boolean zoomControlsEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }

    public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }

    public boolean isMyLocationButtonEnabled() { return myLocationButtonEnabled; }

    public boolean isZoomControlsEnabled() { return zoomControlsEnabled; }
}
