/*
 * Single-method listener through which location updates are delivered to a consumer.
 */
package com.syvonix.lib.applet.location.api;

import android.location.Location;

public interface LocationListener2 {
    void onLocationChanged(Location location);
}
