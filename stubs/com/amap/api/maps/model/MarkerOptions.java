// Plain stand-in for AMap's MarkerOptions (the AMap map SDK renders natively and is not here).
// Nothing is drawn, so flat and anchor change nothing.
package com.amap.api.maps.model;

/**
 * What a new marker starts with; AMap.addMarker copies it.
 */
public class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    String title;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions setFlat(boolean flat) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
