// Stand-in for Google Maps' PolygonOptions: the builder GoogleMap.addPolygon reads a new polygon
// from (its points in order and its colours).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of a polygon to add to the map. Defaults: black 10 px outline, no fill.
 */
public final class PolygonOptions {

    final List<LatLng> points = new ArrayList<>();
    int strokeColor = 0xFF000000;
    float strokeWidth = 10f;
    int fillColor = 0;

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }
}
