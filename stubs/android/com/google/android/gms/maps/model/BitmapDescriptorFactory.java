// Stand-in for Google Maps' BitmapDescriptorFactory: makes marker images from a drawable
// resource or as the default marker in a hue (degrees on the colour wheel).
package com.google.android.gms.maps.model;

/**
 * Factory for marker images.
 */
public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0f;
    public static final float HUE_AZURE = 210f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, HUE_RED);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(0, hue);
    }
}
