package com.google.android.apps.analytics;

/**
 * Stand-in for the legacy Google Analytics tracker. No analytics are sent here: it does nothing.
 */
public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker sInstance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return sInstance;
	}

	public void trackEvent(String category, String action, String label, int value) {
	}

	public void trackPageView(String pageUrl) {
	}
}
