// Stand-in for Google Maps' BitmapDescriptor: a marker image, either a drawable resource or the
// default marker in a hue. It puts itself on the marker's ImageView.
package com.google.android.gms.maps.model;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

/**
 * A marker image. Made by BitmapDescriptorFactory.
 */
public final class BitmapDescriptor {

    /** Side of the default marker's dot, in dp. */
    private static final int DEFAULT_SIZE_DP = 20;

    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /**
     * Shows this image on a marker's view: the resource's bitmap, or a plain dot of the hue.
     */
    void applyTo(ImageView view) {
        if (resourceId != 0) {
            view.setImageResource(resourceId);
            return;
        }
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.HSVToColor(new float[]{hue, 1f, 1f}));
        int size = Math.round(DEFAULT_SIZE_DP * view.getResources().getDisplayMetrics().density);
        dot.setSize(size, size);
        view.setImageDrawable(dot);
    }
}
