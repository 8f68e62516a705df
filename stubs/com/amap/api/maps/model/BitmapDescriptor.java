// Plain stand-in for AMap's BitmapDescriptor (the AMap map SDK renders natively and is not here).
package com.amap.api.maps.model;

/**
 * A marker image, named by its resource; equal when the resource is the same.
 */
public class BitmapDescriptor {
    private final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).resId == resId;
    }

    @Override
    public int hashCode() {
        return resId;
    }
}
