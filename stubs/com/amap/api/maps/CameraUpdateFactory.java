// Plain stand-in for AMap's CameraUpdateFactory (the AMap map SDK is not here).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * Makes camera changes.
 */
public class CameraUpdateFactory {

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }
}
