// Stand-in for the AMap 2D map SDK's MyLocationStyle (com.amap.api.maps2d, not on Maven Central):
// how the own position is shown and how often it is asked for.
package com.amap.api.maps2d.model;

public final class MyLocationStyle {
    private long interval;
    private int myLocationType;

    public MyLocationStyle interval(long interval) { this.interval = interval; return this; }

    public MyLocationStyle myLocationType(int type) { this.myLocationType = type; return this; }

    public long getInterval() { return interval; }

    public int getMyLocationType() { return myLocationType; }
}
