// Plain stand-in for AMap location's options, written from this app's calls. Fixes come only from
// Android's GPS provider here, so mode and purpose change nothing; the interval is used.
package com.amap.api.location;

/**
 * Location settings.
 */
public class AMapLocationClientOption {
    long interval = 2000;

    public enum AMapLocationPurpose { Sport }

    public enum AMapLocationMode { Hight_Accuracy }

    public AMapLocationClientOption setLocationPurpose(AMapLocationPurpose purpose) {
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
