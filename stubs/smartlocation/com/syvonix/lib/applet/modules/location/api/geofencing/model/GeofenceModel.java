// Stand-in for the Smart Location library's geofence model (see SmartLocation): a circular
// geofence, as a Play services Geofence.
package com.syvonix.lib.applet.modules.location.api.geofencing.model;

import com.google.android.gms.location.Geofence;

public class GeofenceModel {

    private final Geofence geofence;

    private GeofenceModel(Geofence geofence) {
        this.geofence = geofence;
    }

    public Geofence getGeofence() {
        return geofence;
    }

    public static class Builder {
        private final String id;
        private int transition;
        private double latitude;
        private double longitude;
        private float radius;

        public Builder(String id) {
            this.id = id;
        }

        public Builder setTransition(int transition) {
            this.transition = transition;
            return this;
        }

        public Builder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public GeofenceModel build() {
            return new GeofenceModel(new Geofence.Builder().setRequestId(id).setTransitionTypes(transition)
                    .setCircularRegion(latitude, longitude, radius).setExpirationDuration(Geofence.NEVER_EXPIRE).build());
        }
    }
}
