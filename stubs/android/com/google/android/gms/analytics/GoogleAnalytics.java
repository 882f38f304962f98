// Stand-in for Google Analytics' GoogleAnalytics: hands out Trackers. Nothing is ever sent; the
// dispatch period is only logged.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

/**
 * The analytics service, one per process.
 */
public final class GoogleAnalytics {

    static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Hits are never dispatched, so the period is only logged. */
    public void setLocalDispatchPeriod(int seconds) {
        Log.d(TAG, "Local dispatch period: " + seconds + " s");
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
