/*
 * Defines what is read from a property for display: texts, a colour, image URLs, ids, and a map
 * marker icon and position. Propiedad implements it.
 */
package io.braneren.toctoc.com.models;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public abstract class PropiedadBase {
    public abstract String getTitle();

    public abstract String getSubtitle();

    public abstract String getM2();

    public abstract String getTypeOfProperty();

    public abstract String getPrice();

    public abstract int getTextColor();

    public abstract String getPubDate();

    /**
     * The flag selects the small or the full-size image URL.
     */
    public abstract String getImage(boolean callForSmallIcon);

    public abstract String getCantFotos();

    public abstract int getID();

    public abstract String getBRId();

    public abstract BitmapDescriptor getIcon();

    public abstract int getIconID();

    public abstract LatLng getLatLng();

}
