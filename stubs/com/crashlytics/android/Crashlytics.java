package com.crashlytics.android;

import android.content.Context;

/**
 * Stand-in for Crashlytics, the crash reporting service. No reports are sent here: it does nothing.
 */
public class Crashlytics {
	public static void start(Context context) {
	}
}
