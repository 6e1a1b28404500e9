/*
 * Shifts a latitude/longitude pair by a fixed model of polynomial and sine offsets when it lies
 * inside a degree box, and returns it unchanged outside that box. The private box test is used
 * only by wgs84ToGcj02. That method feeds transformLat and transformLng with coordinates recentred
 * on longitude 105 and latitude 35. It then scales their raw outputs by factors that depend on the
 * latitude before adding them to the input degrees. The class holds no state, so one instance can
 * serve any number of calls.
 */
package com.syvonix.lib.applet.location;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CoordinateTransform {
    static {
        new Companion(null);
    }

    public final double transformLat(double x, double y) {
        // When called from wgs84ToGcj02, x is the longitude offset from 105 and y is the latitude
        // offset from 35. The first line is the polynomial part, and each of the three later lines
        // adds sine terms scaled by 2/3.
        double ret = (double)-100.0F + 2.0 * x + (double)3.0F * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * (double)2.0F / (double)3.0F;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / (double)3.0F * Math.PI)) * (double)2.0F / (double)3.0F;
        ret += (160.0 * Math.sin(y / (double)12.0F * Math.PI) + 320 * Math.sin(y * Math.PI / (double)30.0F)) * (double)2.0F / (double)3.0F;
        return ret;
    }

    public final double transformLng(double x, double y) {
        // Same shape as transformLat with different coefficients, but here the two later sine
        // lines depend on x, where transformLat's depend on y.
        double ret = (double)300.0F + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * (double)2.0F / (double)3.0F;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / (double)3.0F * Math.PI)) * (double)2.0F / (double)3.0F;
        ret += (150.0 * Math.sin(x / (double)12.0F * Math.PI) + 300.0 * Math.sin(x / (double)30.0F * Math.PI)) * (double)2.0F / (double)3.0F;
        return ret;
    }

    private final boolean outOfChina(double latitude, double longitude) {
        // Box test in degrees: longitude must lie in 72.004..137.8347 and latitude in
        // 0.8293..55.8271, bounds inclusive, otherwise the point counts as outside.
        return longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271;
    }

    @NotNull
    public final Coordinate wgs84ToGcj02(double latitude, double longitude) {
        if (this.outOfChina(latitude, longitude)) {
            // Outside the box the input is returned as a new Coordinate with no shift applied.
            return new Coordinate(latitude, longitude);
        } else {
            double dLat = this.transformLat(longitude - (double)105.0F, latitude - (double)35.0F);
            double dLng = this.transformLng(longitude - (double)105.0F, latitude - (double)35.0F);
            // The latitude in radians drives a factor built from sin squared of the latitude. dLat
            // is divided by a term scaled by magic to the power 1.5, and dLng by one that also
            // carries cos(latitude), so the same raw dLng becomes a larger degree shift at higher
            // latitudes.
            double radLat = latitude / (double)180.0F * Math.PI;
            double magic = Math.sin(radLat);
            magic = (double)1.0F - 0.006693421622965943 * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            dLat = dLat * (double)180.0F / (6335552.717000426 / (magic * sqrtMagic) * Math.PI);
            dLng = dLng * (double)180.0F / (6378245.0 / sqrtMagic * Math.cos(radLat) * Math.PI);
            double mgLat = latitude + dLat;
            double mgLng = longitude + dLng;
            return new Coordinate(mgLat, mgLng);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
