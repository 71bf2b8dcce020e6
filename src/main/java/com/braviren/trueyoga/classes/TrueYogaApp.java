/*
 * Stores the running Application in a static field when it is created, so code without a Context
 * can reach it, and builds the Google Analytics tracker from that instance.
 */
package com.braviren.trueyoga.classes;

import android.app.Application;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

/**
 * The application; keeps its instance for code without a Context at hand.
 */
public class TrueYogaApp extends Application {

    private static final String GA_TRACKING_ID = "UA-00000000-0";

    private static TrueYogaApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static TrueYogaApp getInstance() {
        return instance;
    }

    /**
     * Relies on instance, which is set only once onCreate has run.
     */
    public static Tracker getGaTracker() {
        return GoogleAnalytics.getInstance(instance).getTracker(GA_TRACKING_ID);
    }
}
