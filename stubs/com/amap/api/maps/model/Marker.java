// Plain stand-in for AMap's Marker (the AMap map SDK renders natively and is not here): keeps
// its title, snippet, icon and position; the map that holds it shows its info window.
package com.amap.api.maps.model;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A point on the map.
 */
public class Marker {
    /** The stand-in's link from a marker to the map holding it. */
    public interface Owner {
        void remove(Marker marker);

        void toTop(Marker marker);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);

        LatLng fromScreenLocation(Point point);
    }

    private final Owner owner;
    private final String title;
    private final String snippet;
    private LatLng position;
    private BitmapDescriptor icon;
    private Point pixels;

    public Marker(MarkerOptions options, Owner owner) {
        this.owner = owner;
        title = options.title;
        snippet = options.snippet;
        position = options.position;
        icon = options.icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** For a marker fixed to a screen point, the place now under that point. */
    public LatLng getPosition() {
        return pixels != null ? owner.fromScreenLocation(pixels) : position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        pixels = null;
    }

    /** Fixes the marker to a point of the map view, so it stays there while the map moves. */
    public void setPositionByPixels(int x, int y) {
        pixels = new Point(x, y);
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public ArrayList<BitmapDescriptor> getIcons() {
        return new ArrayList<>(Collections.singletonList(icon));
    }

    public void setClickable(boolean clickable) {
    }

    public void setToTop() {
        owner.toTop(this);
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        owner.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return owner.isInfoWindowShown(this);
    }

    public void remove() {
        owner.remove(this);
    }

    public void destroy() {
        owner.remove(this);
    }
}
