// Stand-in for Crashlytics: crash reporting is not set up; start only logs.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Crash reporting.
 */
public final class Crashlytics {

    private Crashlytics() {
    }

    public static void start(Context context) {
        Log.d("Crashlytics", "start: crash reports are not sent");
    }
}
