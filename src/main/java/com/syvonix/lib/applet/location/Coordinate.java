/*
 * Immutable latitude/longitude pair with value equality; CoordinateTransform returns it as the
 * result of a conversion, and both fields are fixed at construction.
 */
package com.syvonix.lib.applet.location;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Coordinate {
    private final double latitude;
    private final double longitude;

    public Coordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof Coordinate) {
                Coordinate coordinate = (Coordinate) other;
                // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which
                // matches the bit-based Double.hashCode below, so equal objects hash alike.
                if (Double.compare(this.latitude, coordinate.latitude) == 0 && Double.compare(this.longitude, coordinate.longitude) == 0) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Combines the two hashes as latitude * 31 + longitude, so swapping the two values usually
        // changes the hash.
        return Double.hashCode(this.latitude) * 31 + Double.hashCode(this.longitude);
    }

    @Override
    @NotNull
    public String toString() {
        return "Coordinate(latitude=" + this.latitude + ", longitude=" + this.longitude + ")";
    }
}
