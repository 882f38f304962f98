// Stand-in for Google Maps' MarkerOptions: the builder GoogleMap.addMarker reads a new marker
// from. Without an icon the marker is the default red one.
package com.google.android.gms.maps.model;

/**
 * Options of a marker to add to the map.
 */
public final class MarkerOptions {

    String title;
    String snippet;
    LatLng position = new LatLng(0, 0);
    BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
    boolean draggable;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
