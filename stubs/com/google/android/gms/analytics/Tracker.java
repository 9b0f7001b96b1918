package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Stand-in for Google Analytics' tracker: each hit is logged with the screen name. */
public class Tracker {
    private String screenName;

    /**
     * The enable methods do nothing here, unlike Google Analytics, where they switch those
     * features on.
     */
    public void enableExceptionReporting(boolean enabled) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", screenName + " " + hit);
    }
}
