// Plain stand-in for AMap's location client (its remote service and positioning server are not
// here): fixes come from Android's LocationManager (GPS provider). Every interval the listener
// gets the newest fix, turned into map coordinates (GCJ-02) as AMap's own results are, or an
// error: 12 without location permission, 13 when GPS is off or has no fix yet.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

/**
 * Continuous location at the option's interval, on the main thread.
 */
public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private Location latest;
    private boolean permitted;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            latest = location;
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            listener.onLocationChanged(result());
            handler.postDelayed(this, option.interval);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval, 0, updates, Looper.getMainLooper());
            latest = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            permitted = true;
        } catch (SecurityException e) {
            permitted = false;
        }
        handler.post(tick);
    }

    public void stopLocation() {
        handler.removeCallbacks(tick);
        manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
    }

    private AMapLocation result() {
        if (!permitted) {
            return new AMapLocation(12); // 缺少定位权限
        }
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || latest == null) {
            return new AMapLocation(13); // 定位失败，GPS不可用或尚无定位结果
        }
        LatLng map = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(latest.getLatitude(), latest.getLongitude())).convert();
        AMapLocation location = new AMapLocation(latest);
        location.setLatitude(map.latitude);
        location.setLongitude(map.longitude);
        return location;
    }
}
