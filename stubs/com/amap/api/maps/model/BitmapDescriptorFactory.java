// Plain stand-in for AMap's BitmapDescriptorFactory (the AMap map SDK is not here).
package com.amap.api.maps.model;

/**
 * Makes marker images.
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
