// Stand-in for the AMap 2D map SDK's CameraUpdate (com.amap.api.maps2d, not on Maven Central): a
// change of the camera, applied to the map's current position.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition from);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
