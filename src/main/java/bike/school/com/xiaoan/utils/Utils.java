/*
 * Places markers on an AMap: a random scatter around a point, stop points, cars and locked cars.
 * Every marker any method adds goes into one static list. removeMarkers clears all of them at
 * once, and addEmulateData treats any non-empty list as already populated.
 */
package bike.school.com.xiaoan.utils;

import android.view.View;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.entity.LocationInfo;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图标记相关的工具方法
 *
 */
public class Utils {

    /**
     * Shared by all the add methods, so it mixes scatter, stop, car and locked-car markers.
     */
    private static ArrayList<Marker> markers = new ArrayList<>();

    /**
     * Creates 20 markers only when the list is empty. Otherwise it re-randomizes every marker in
     * the list, including stop and car markers added by the other methods, within ±0.05 degrees of
     * latLng.
     */
    public static void addEmulateData(AMap aMap, LatLng latLng) {
        if (markers.size() == 0) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.sym_def_app_icon);

            for (int i = 0; i < 20; i++) {
                double rd_x = 0.0;
                double rd_y = 0.0;

                if (i % 2 == 0) {
                    // Math.random() is in [0,1), so even-index markers land within [-0.05, 0.05)
                    // degrees of the centre. Odd-index markers, in the else branch, land ten times
                    // closer.
                    rd_x = 0.1 * (Math.random() - 0.5);
                    rd_y = 0.1 * (Math.random() - 0.5);
                } else {
                    rd_x = 0.01 * (Math.random() - 0.5);
                    rd_y = 0.01 * (Math.random() - 0.5);
                }

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.icon(icon);
                markerOptions.position(new LatLng(latLng.latitude + rd_x, latLng.longitude + rd_y));

                markers.add(aMap.addMarker(markerOptions));
            }
        } else {
            for (Marker marker : markers) {
                double rd_x = 0.1 * (Math.random() - 0.5);
                double rd_y = 0.1 * (Math.random() - 0.5);
                marker.setPosition(new LatLng(latLng.latitude + rd_x, latLng.longitude + rd_y));
            }
        }
    }

    /**
     * Each marker is removed from the map and destroyed. The list is then cleared, so the next
     * addEmulateData call builds a fresh set.
     */
    public static void removeMarkers() {
        for (Marker marker : markers) {
            marker.remove();
            marker.destroy();
        }
        markers.clear();
    }

    /**
     * Latitude and longitude arrive as strings. A non-numeric value throws NumberFormatException
     * partway through, and markers added before it stay on the map.
     */
    public static void addstopcarlocation(AMap aMap, List<LocationInfo> info) {

        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_stopcar);
        for (int i = 0; i < info.size(); i++) {

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(icon);
            double lat = Double.parseDouble(info.get(i).getLat());
            double lon = Double.parseDouble(info.get(i).getLon());

            markerOptions.position(new LatLng(lat, lon));
            markerOptions.title(info.get(i).getNumber());
            markerOptions.snippet("");
            markers.add(aMap.addMarker(markerOptions));
        }
    }

    public static void addcarlocation(AMap aMap, List<LocationInfo> info) {
        View carView = null;
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.sym_def_app_icon);
        // One MarkerOptions is reused for every vehicle. All of its fields are set again before
        // each addMarker call. It draws flat markers anchored at their centre.
        MarkerOptions markerOptions = new MarkerOptions();
        for (int i = 0; i < info.size(); i++) {
            markerOptions.setFlat(true);
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.icon(icon);
            double lat = Double.parseDouble(info.get(i).getLat());
            double lon = Double.parseDouble(info.get(i).getLon());
            markerOptions.position(new LatLng(lat, lon));
            // The title shows the plate number and the snippet shows the remaining charge from
            // getVoltage.
            markerOptions.title("车牌号:" + info.get(i).getNumber());
            markerOptions.snippet("剩余电量:" + info.get(i).getVoltage());
            markers.add(aMap.addMarker(markerOptions));
        }
    }

    /**
     * Same loop as addcarlocation, but with the locked-bike icon.
     */
    public static void addlockedcarlocation(AMap aMap, List<LocationInfo> info) {

        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_locke_bike);
        MarkerOptions markerOptions = new MarkerOptions();
        for (int i = 0; i < info.size(); i++) {
            markerOptions.setFlat(true);
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.icon(icon);
            double lat = Double.parseDouble(info.get(i).getLat());
            double lon = Double.parseDouble(info.get(i).getLon());
            markerOptions.position(new LatLng(lat, lon));
            markerOptions.title("车牌号:" + info.get(i).getNumber());
            markerOptions.snippet("剩余电量:" + info.get(i).getVoltage());
            markers.add(aMap.addMarker(markerOptions));
        }
    }

}
