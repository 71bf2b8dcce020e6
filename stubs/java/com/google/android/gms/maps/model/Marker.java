// A plain stand-in for the Google Maps Marker, which no registry serves.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng mPosition;

    public Marker(MarkerOptions options) {
        mPosition = options.position;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
