/*
 * Starts crash reporting and builds one analytics tracker when the process starts, exposing it
 * through public static fields and a getter, plus a static Context slot.
 */
package io.braneren.toctoc.com;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class TocTocApp extends Application {
	/**
	 * Only setContext fills this, and onCreate does not, so getContext returns null until some
	 * caller sets it.
	 */
	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		Crashlytics.start(this);

		// Create tracker.
		analytics = GoogleAnalytics.getInstance(this);
		// The period is in seconds, so hits are batched and sent every 30 minutes.
		analytics.setLocalDispatchPeriod(1800);

		tracker = analytics.newTracker("UA-00000000-0");
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);

	}

	synchronized public Tracker getTracker() {
		return tracker;
	}

	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context mContext) {
		TocTocApp.mContext = mContext;
	}

	public static GoogleAnalytics analytics;
	public static Tracker tracker;
}
