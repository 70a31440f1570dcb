package com.google.analytics.tracking.android;

/**
 * Stand-in for the Google Analytics v2 Tracker (an analytics service, not rebuilt here): events
 * are accepted and sent nowhere.
 */
public class Tracker {

	public void sendEvent(String category, String action, String label, Long value) {
	}
}
