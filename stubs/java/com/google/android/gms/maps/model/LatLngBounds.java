// A plain stand-in for the Google Maps LatLngBounds, which no registry serves.
package com.google.android.gms.maps.model;

/**
 * Its Builder only tracks min/max extremes and, unlike the real one, has no build().
 */
public final class LatLngBounds {

    private LatLngBounds() {
    }

    public static final class Builder {

        private double mSouth = Double.POSITIVE_INFINITY;
        private double mNorth = Double.NEGATIVE_INFINITY;
        private double mWest = Double.POSITIVE_INFINITY;
        private double mEast = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            mSouth = Math.min(mSouth, point.latitude);
            mNorth = Math.max(mNorth, point.latitude);
            mWest = Math.min(mWest, point.longitude);
            mEast = Math.max(mEast, point.longitude);
            return this;
        }
    }
}
