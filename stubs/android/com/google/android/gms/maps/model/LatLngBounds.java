// Stand-in for Google Maps' LatLngBounds: a rectangle given by its southwest and northeast
// corners. It only holds the two corners.
package com.google.android.gms.maps.model;

/**
 * A latitude / longitude rectangle. When it crosses the 180th meridian the southwest longitude
 * is greater than the northeast one.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
