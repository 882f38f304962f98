// Stand-in for Google Maps' MapsInitializer: this map needs no setup, so initialize does nothing.
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Maps library setup.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
