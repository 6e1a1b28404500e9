/*
 * Callback contract receiving the results of a forward geocode of an address string.
 */
package com.syvonix.lib.applet.location.api;

import com.syvonix.lib.applet.modules.location.api.geocoding.model.GeocodeResult;

import java.util.List;

public interface GeocodeListener {
    public void onGeocodeResult(String address, List<GeocodeResult> results);
}
