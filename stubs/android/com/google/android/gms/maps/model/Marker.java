// Stand-in for Google Maps' Marker: a point on the map, shown by the MapView as a child
// ImageView (tagged with this Marker) whose bottom centre sits on the marker's position.
package com.google.android.gms.maps.model;

import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * A marker on the map. Markers compare by identity, so they can be map keys.
 */
public final class Marker {

    private final ImageView view;
    private final String title;
    private final String snippet;
    private final boolean draggable;
    private LatLng position;

    /**
     * Made by GoogleMap.addMarker, which adds the view to the MapView.
     */
    public Marker(MarkerOptions options, ImageView view) {
        this.view = view;
        this.title = options.title;
        this.snippet = options.snippet;
        this.draggable = options.draggable;
        this.position = options.position;
        view.setTag(this);
        setIcon(options.icon);
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Moves the marker; the map view lays it out again. Used by the map while dragging.
     */
    public void setPosition(LatLng position) {
        this.position = position;
        view.requestLayout();
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setIcon(BitmapDescriptor icon) {
        icon.applyTo(view);
    }

    /**
     * No bubble is drawn; the title and snippet go to the log.
     */
    public void showInfoWindow() {
        Log.d("Marker", "Info window: " + title + " / " + snippet);
    }

    /**
     * Takes the marker's view off the map.
     */
    public void remove() {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
