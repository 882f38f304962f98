/*
 * Holds the app-specific maps-receive permission name as a string constant.
 */
package io.braneren.toctoc.com;

public final class Manifest {

    public static final class permission {
        public static final String MAPS_RECEIVE = "io.braneren.toctoc.com.permission.MAPS_RECEIVE";
    }
}
