// A plain stand-in for the Google Maps GoogleMap, which no registry serves; it keeps the markers and camera it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraUpdate mCamera;

    GoogleMap() {
    }

    public void clear() {
        mMarkers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /**
     * Only stores the update; nothing moves, unlike the real map.
     */
    public void animateCamera(CameraUpdate update) {
        mCamera = update;
    }
}
