// A plain stand-in for the Google Maps MapsInitializer, which no registry serves: there is nothing to set up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * Does nothing, unlike the real initializer.
     */
    public static void initialize(Context context) {
    }
}
