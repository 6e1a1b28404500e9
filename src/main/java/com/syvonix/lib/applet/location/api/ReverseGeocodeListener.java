/*
 * Callback contract receiving the addresses resolved for a location, along with that location.
 */
package com.syvonix.lib.applet.location.api;

import android.location.Address;
import android.location.Location;

import java.util.List;

public interface ReverseGeocodeListener {
    public void onAddressesResolved(Location original, List<Address> results);
}
