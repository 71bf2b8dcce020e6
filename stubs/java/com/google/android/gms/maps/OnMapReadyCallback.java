// A plain stand-in for the Google Maps OnMapReadyCallback, which no registry serves.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
