// Plain stand-in for AMap's LatLng (the AMap map SDK renders natively and is not here).
package com.amap.api.maps.model;

/**
 * A latitude and longitude in degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
