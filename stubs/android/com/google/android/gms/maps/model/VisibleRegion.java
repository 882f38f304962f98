// Stand-in for Google Maps' VisibleRegion: the area the map view shows, as the bounds the
// Projection computes from the camera and the view size.
package com.google.android.gms.maps.model;

/**
 * What the map shows. Without tilt or bearing the shown area is a plain rectangle, so only its
 * bounds are kept.
 */
public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
