// Stand-in for Google Maps' Polygon: a closed shape the MapView draws under its markers. Setting
// new points redraws the map view.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygon on the map. The getters are what the map view draws it with.
 */
public final class Polygon {

    private final View mapView;
    private final int strokeColor;
    private final float strokeWidth;
    private final int fillColor;
    private List<LatLng> points;

    /**
     * Made by GoogleMap.addPolygon; mapView is redrawn when the points change.
     */
    public Polygon(PolygonOptions options, View mapView) {
        this.mapView = mapView;
        this.points = new ArrayList<>(options.points);
        this.strokeColor = options.strokeColor;
        this.strokeWidth = options.strokeWidth;
        this.fillColor = options.fillColor;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        mapView.invalidate();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getFillColor() {
        return fillColor;
    }
}
