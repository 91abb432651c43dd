package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK 3.x UiLifecycleHelper: from onCreate to onDestroy its callback
 * hears of the active session's state changes. Without Facebook the other steps have nothing to do.
 */
public class UiLifecycleHelper {
	private final Session.StatusCallback mCallback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		mCallback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		Session.sCallbacks.add(mCallback);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		Session.sCallbacks.remove(mCallback);
	}
}
