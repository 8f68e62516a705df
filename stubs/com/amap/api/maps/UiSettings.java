// Plain stand-in for AMap's UiSettings (the AMap map SDK renders natively and is not here). The
// stand-in draws no controls and takes no gestures, so these settings change nothing.
package com.amap.api.maps;

/**
 * The map's on-screen controls and gestures.
 */
public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setGestureScaleByMapCenter(boolean byCenter) {
    }
}
