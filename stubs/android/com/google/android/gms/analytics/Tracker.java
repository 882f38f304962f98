// Stand-in for Google Analytics' Tracker: sends nothing. Each hit is logged and kept, in order,
// in a list that getHits exposes.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A tracker for one property id.
 */
public final class Tracker {

    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        Log.d(GoogleAnalytics.TAG, trackingId + " exception reporting: " + enable);
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        Log.d(GoogleAnalytics.TAG, trackingId + " advertising id collection: " + enable);
    }

    public void enableAutoActivityTracking(boolean enable) {
        Log.d(GoogleAnalytics.TAG, trackingId + " auto activity tracking: " + enable);
    }

    /** Logs the hit and keeps a copy of it. */
    public synchronized void send(Map<String, String> hit) {
        Log.d(GoogleAnalytics.TAG, trackingId + " hit: " + hit);
        hits.add(new HashMap<>(hit));
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return Collections.unmodifiableList(new ArrayList<>(hits));
    }
}
