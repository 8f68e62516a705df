// Plain stand-in for AMap location's listener (its real service and positioning server are not
// here), written from this app's calls.
package com.amap.api.location;

/**
 * Receives each location result, fix or error.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
