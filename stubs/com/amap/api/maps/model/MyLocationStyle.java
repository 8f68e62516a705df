// Plain stand-in for AMap's MyLocationStyle (the AMap map SDK renders natively and is not here).
// Nothing is drawn, so only the interval between location updates is used.
package com.amap.api.maps.model;

/**
 * How the user's own location is tracked.
 */
public class MyLocationStyle {
    private long interval = 1000;

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }
}
