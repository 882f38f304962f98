// Stand-in for Google Maps' CameraPosition: the camera's target and zoom (this map has no tilt
// or bearing).
package com.google.android.gms.maps.model;

/**
 * Where the camera looks: the point at the view's centre and the Web Mercator zoom level.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
