// Stand-in for the Smart Location library's geofence transition (see SmartLocation).
package com.syvonix.lib.applet.modules.location.api.geofencing.transition;

import com.syvonix.lib.applet.modules.location.api.geofencing.model.GeofenceModel;

public class GeofenceTransition {

    private final GeofenceModel geofenceModel;
    private final int transitionType;

    public GeofenceTransition(GeofenceModel geofenceModel, int transitionType) {
        this.geofenceModel = geofenceModel;
        this.transitionType = transitionType;
    }

    public GeofenceModel getGeofenceModel() {
        return geofenceModel;
    }

    public int getTransitionType() {
        return transitionType;
    }
}
