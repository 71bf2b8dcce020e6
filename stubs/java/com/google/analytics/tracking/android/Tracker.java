// A plain stand-in for Google Analytics v3's Tracker, which no registry serves: each hit is written to the log.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv3";

    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    /**
     * Only logs the hit, unlike GAv3, which sends it to Analytics.
     */
    public void send(Map<String, String> params) {
        Log.i(TAG, "hit for " + mTrackingId + ": " + params);
    }
}
