// Plain stand-in for AMap location's result, written from this app's calls: an Android Location
// with an error code (0 for a good fix).
package com.amap.api.location;

import android.location.Location;

/**
 * A location result: a fix in map coordinates (GCJ-02), or a non-zero error code.
 */
public class AMapLocation extends Location {
    private final int errorCode;

    AMapLocation(Location fix) {
        super(fix);
        errorCode = 0;
    }

    AMapLocation(int errorCode) {
        super("lbs");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
