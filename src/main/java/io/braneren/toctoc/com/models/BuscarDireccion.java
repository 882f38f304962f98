/*
 * Nests address results: each Direccion has formatted_address, a types array and a Geometria. Its
 * location is one lat/lng point and its viewport is a Bounds of northeast and southwest corners,
 * all stored as Float.
 */
package io.braneren.toctoc.com.models;

public class BuscarDireccion {
    public static class Ubicacion {
        public Float lat;
        public Float lng;
    }

    public static class Bounds {
        public Ubicacion northeast;
        public Ubicacion southwest;
    }

    public static class Geometria {
        public Ubicacion location;
        public Bounds viewport;
    }

    public static class Direccion {
        public String formatted_address;
        public Geometria geometry;
        public String[] types;
    }

    public Direccion[] results;
}
