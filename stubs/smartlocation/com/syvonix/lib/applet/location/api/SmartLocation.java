// Stand-in for the Smart Location library (io.nlopez.smartlocation, here under the runtime's own
// package), which no registry serves: only the members the runtime calls. Locations come from the
// device's LocationManager (a last known fix, then one update), addresses from its Geocoder;
// geofences are kept but no device service reports transitions for them.
package com.syvonix.lib.applet.location.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.syvonix.lib.applet.modules.location.api.geofencing.model.GeofenceModel;
import com.syvonix.lib.applet.modules.location.api.providers.impl.ActivityResultLocationProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmartLocation {

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationProvider location() {
        return new LocationProvider(context, null);
    }

    public LocationProvider location(ActivityResultLocationProvider provider) {
        return new LocationProvider(context, provider);
    }

    public GeofencingControl geofencing() {
        return new GeofencingControl();
    }

    public GeocodingControl geocoding() {
        return new GeocodingControl(context);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder verbose(boolean verbose) {
            return this;
        }

        public SmartLocation build() {
            return new SmartLocation(context);
        }
    }

    /** One location fix: the last known one at once, else the next update of the best provider. */
    public static class LocationProvider {
        private static final List<android.location.LocationListener> RUNNING = new ArrayList<>();
        private final LocationManager manager;
        private final ActivityResultLocationProvider activityResult;

        LocationProvider(Context context, ActivityResultLocationProvider activityResult) {
            this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            this.activityResult = activityResult;
        }

        @SuppressLint("MissingPermission")
        public Location getLastLocation() {
            if (manager == null) {
                return null;
            }
            for (String provider : manager.getProviders(true)) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null) {
                        return location;
                    }
                } catch (SecurityException e) {
                    return null;
                }
            }
            return null;
        }

        @SuppressLint("MissingPermission")
        public void start(final LocationListener2 listener) {
            if (activityResult != null && !activityResult.isEnabled() || manager == null) {
                return;
            }
            List<String> providers = manager.getProviders(true);
            if (providers.isEmpty()) {
                return;
            }
            android.location.LocationListener updates = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    manager.removeUpdates(this);
                    RUNNING.remove(this);
                    listener.onLocationChanged(location);
                }
            };
            try {
                manager.requestLocationUpdates(providers.get(0), 0L, 0f, updates, Looper.getMainLooper());
                RUNNING.add(updates);
            } catch (SecurityException e) {
                listener.onLocationChanged(null);
            }
        }

        public void stop() {
            if (manager == null) {
                return;
            }
            for (android.location.LocationListener updates : RUNNING) {
                manager.removeUpdates(updates);
            }
            RUNNING.clear();
        }
    }

    public static class GeofencingControl {
        private final List<GeofenceModel> geofences = new ArrayList<>();

        public GeofencingControl add(GeofenceModel model) {
            geofences.add(model);
            return this;
        }

        public void start(GeofenceListener listener) {
        }

        public void stop() {
            geofences.clear();
        }
    }

    /** Reverse geocoding through the device's Geocoder, off the main thread; no Geocoder: no addresses. */
    public static class GeocodingControl {
        private final Context context;

        GeocodingControl(Context context) {
            this.context = context;
        }

        public void reverse(final Location location, final ReverseGeocodeListener listener) {
            new Thread(() -> {
                List<Address> addresses = Collections.emptyList();
                if (Geocoder.isPresent()) {
                    try {
                        addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    } catch (Exception e) {
                        addresses = Collections.emptyList();
                    }
                }
                listener.onAddressesResolved(location, addresses == null ? Collections.emptyList() : addresses);
            }).start();
        }
    }
}
