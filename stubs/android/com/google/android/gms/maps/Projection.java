// Stand-in for Google Maps' Projection: a snapshot of the camera and the view size that turns
// points into view pixels and back with Web Mercator (256 px tiles, the world 256 * 2^zoom px
// wide, the camera target at the view's centre).
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator for one camera position and view size.
 */
public final class Projection {

    static final double TILE_SIZE = 256;
    /** Latitude at which the Mercator square ends. */
    static final double MAX_LATITUDE = 85.05112878;

    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.worldSize = TILE_SIZE * Math.pow(2, camera.zoom);
        this.centerX = x(camera.target.longitude) * worldSize;
        this.centerY = y(camera.target.latitude) * worldSize;
        this.width = width;
        this.height = height;
    }

    /** Mercator x of a longitude, as a share of the world's width (0 at 180°W). */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Mercator y of a latitude, as a share of the world's height (0 at the north edge). */
    static double y(double latitude) {
        double phi = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + phi / 2)) / (2 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    /**
     * The view's corners as bounds. A view wider than the world shows every longitude.
     */
    public VisibleRegion getVisibleRegion() {
        double west = -180, east = 180;
        if (width < worldSize) {
            west = longitude((centerX - width / 2.0) / worldSize);
            east = longitude((centerX + width / 2.0) / worldSize);
        }
        double north = latitude(Math.max(0, centerY - height / 2.0) / worldSize);
        double south = latitude(Math.min(worldSize, centerY + height / 2.0) / worldSize);
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    /**
     * View pixel of a point; across the 180th meridian the nearer copy of the world is used.
     */
    PointF toScreenLocation(LatLng point) {
        double dx = x(point.longitude) * worldSize - centerX;
        dx -= worldSize * Math.floor(dx / worldSize + 0.5);
        double dy = y(point.latitude) * worldSize - centerY;
        return new PointF((float) (width / 2.0 + dx), (float) (height / 2.0 + dy));
    }

    /**
     * Point under a view pixel.
     */
    LatLng fromScreenLocation(float px, float py) {
        double mx = (centerX + px - width / 2.0) / worldSize;
        double my = Math.max(0, Math.min(1, (centerY + py - height / 2.0) / worldSize));
        return new LatLng(latitude(my), longitude(mx));
    }
}
