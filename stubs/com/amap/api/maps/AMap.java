// Plain stand-in for AMap's map (the AMap map SDK renders natively and is not here): keeps its
// markers and camera. Camera moves call the camera listener (change, then change finished) on
// the main thread; my-location fixes come from Android's LocationManager (GPS provider, at the
// MyLocationStyle interval) in map coordinates (GCJ-02); a marker's info window comes from the
// InfoWindowAdapter and is added over the MapView. Nothing is drawn and nothing is tapped, so the
// map and marker click listeners are accepted and never called.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The map: camera, markers, info windows and the user's own location.
 */
public class AMap {
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    // The map opens on Beijing, as AMap's does.
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private OnCameraChangeListener cameraListener;
    private OnMyLocationChangeListener myLocationListener;
    private InfoWindowAdapter infoWindowAdapter;
    private LocationListener locationUpdates;
    private Marker infoWindowMarker;
    private View infoWindow;

    private final Marker.Owner owner = new Marker.Owner() {
        @Override
        public void remove(Marker marker) {
            hideInfoWindow(marker);
            markers.remove(marker);
        }

        @Override
        public void toTop(Marker marker) {
            if (markers.remove(marker)) {
                markers.add(marker);
            }
        }

        @Override
        public void showInfoWindow(Marker marker) {
            hideInfoWindow(infoWindowMarker);
            // With no adapter set, nothing is shown here, unlike AMap, which then opens its
            // default window with the marker's title and snippet.
            View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
            if (window == null && infoWindowAdapter != null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
            if (window != null) {
                infoWindow = window;
                infoWindowMarker = marker;
                // The window is centred over the whole map view here, not anchored above the
                // marker as AMap places its info windows.
                view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (marker != null && marker == infoWindowMarker) {
                view.removeView(infoWindow);
                infoWindow = null;
                infoWindowMarker = null;
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker == infoWindowMarker;
        }

        /** Web Mercator at the camera's zoom (256-pixel tiles), around the view's centre. */
        @Override
        public LatLng fromScreenLocation(Point point) {
            double degreesPerPixel = 360.0 / (256 * Math.pow(2, camera.zoom));
            double lon = camera.target.longitude + (point.x - view.getWidth() / 2.0) * degreesPerPixel;
            double lat = camera.target.latitude
                    - (point.y - view.getHeight() / 2.0) * degreesPerPixel * Math.cos(Math.toRadians(camera.target.latitude));
            return new LatLng(lat, lon);
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        final CameraPosition position = camera;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraListener != null) {
                    cameraListener.onCameraChange(position);
                    cameraListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        // The camera jumps at once here with no animation, unlike AMap, whose animateCamera moves
        // the camera over time.
        moveCamera(update);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    /** On: asks the GPS provider for fixes at the style's interval. Off: stops them. */
    public void setMyLocationEnabled(boolean enabled) {
        final Context context = view.getContext();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationUpdates != null) {
            manager.removeUpdates(locationUpdates);
            locationUpdates = null;
        }
        if (!enabled) {
            return;
        }
        locationUpdates = new LocationListener() {
            @Override
            public void onLocationChanged(Location fix) {
                LatLng map = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS)
                        .coord(new LatLng(fix.getLatitude(), fix.getLongitude())).convert();
                Location location = new Location(fix);
                location.setLatitude(map.latitude);
                location.setLongitude(map.longitude);
                if (myLocationListener != null) {
                    myLocationListener.onMyLocationChange(location);
                }
            }
        };
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, myLocationStyle.getInterval(), 0,
                    locationUpdates, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.w("AMap", "no location permission: my location stays off", e);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, owner);
        markers.add(marker);
        return marker;
    }

    /** Every marker on the map, bottom to top (this stand-in has no screen bounds to cut by). */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }
}
