// Plain stand-in for AMap's CameraPosition (the AMap map SDK renders natively and is not here).
package com.amap.api.maps.model;

/**
 * Where the map looks: its centre and zoom level.
 */
public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
