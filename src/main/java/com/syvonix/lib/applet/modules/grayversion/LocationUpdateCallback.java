/*
 * Receives the result of the location request started by LocationStarter. On success it converts
 * the WGS84 fix to GCJ-02 with the manager's shared converter and stores longitude and latitude in
 * the request parameters. It then asks the current helper to reverse geocode the original fix and
 * hands the province to ProvinceUpdater; on failure it only logs.
 */
package com.syvonix.lib.applet.modules.grayversion;

import android.location.Location;

import com.syvonix.lib.applet.location.Coordinate;
import com.syvonix.lib.applet.location.LocationCallback;
import com.syvonix.lib.applet.location.LocationHelper;
import com.syvonix.lib.applet.client.FinAppTrace;

import org.jetbrains.annotations.NotNull;

public final class LocationUpdateCallback implements LocationCallback {

    @Override
    public void onLocationResult(@NotNull Location location) {
        Coordinate coordinate = GrayVersionManager.accessCoordinateConverter(GrayVersionManager.INSTANCE).wgs84ToGcj02(location.getLatitude(), location.getLongitude());
        double latitude = coordinate.getLatitude();
        double longitude = coordinate.getLongitude();
        FinAppTrace.d("GrayVersionManager", "getLocation succeed : " + longitude + " & " + latitude);
        // Values are stored as boxed doubles and replace any earlier fix, so the parameters hold
        // only the latest coordinates.
        GrayVersionManager.getRequestParams(GrayVersionManager.INSTANCE).put("longitude", longitude);
        GrayVersionManager.getRequestParams(GrayVersionManager.INSTANCE).put("latitude", latitude);

        LocationHelper helper = GrayVersionManager.getLocationHelper(GrayVersionManager.INSTANCE);
        if (helper != null) {
            // Reverse geocoding uses the raw Location, not the converted coordinates.
            helper.reverseGeocode(location, ProvinceUpdater.INSTANCE);
        }
    }

    @Override
    public void onFailure() {
        FinAppTrace.d("GrayVersionManager", "getLocation failed");
    }

    LocationUpdateCallback() {}
}
