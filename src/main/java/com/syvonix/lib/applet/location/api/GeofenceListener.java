/*
 * Callback contract notified when a registered geofence reports a transition.
 */
package com.syvonix.lib.applet.location.api;

import com.syvonix.lib.applet.modules.location.api.geofencing.transition.GeofenceTransition;

public interface GeofenceListener {
    public void onGeofenceTransition(GeofenceTransition transition);
}
