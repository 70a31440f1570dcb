package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the Google Analytics v2 entry point (an analytics service, not rebuilt here).
 */
public class GoogleAnalytics {

	private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public Tracker getTracker(String trackingId) {
		// Returns a new Tracker on each call, where the library reuses one per tracking id.
		return new Tracker();
	}
}
