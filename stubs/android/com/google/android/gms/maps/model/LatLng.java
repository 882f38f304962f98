// Stand-in for Google Maps' LatLng: an immutable point in degrees. Latitude is kept within
// [-90, 90] and longitude is wrapped into [-180, 180].
package com.google.android.gms.maps.model;

/**
 * A geographic point in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        if (longitude < -180 || longitude > 180) {
            longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
        }
        this.longitude = longitude;
    }
}
