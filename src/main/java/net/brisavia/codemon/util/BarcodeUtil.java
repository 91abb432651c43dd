package net.brisavia.codemon.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.journeyapps.barcodescanner.CaptureActivity;

public class BarcodeUtil {

	/**
	 * Opens the built-in scanner, or the outside scanner app when the player chose it. The scanner
	 * answers Constants.SCAN_ACTIVITY with the barcode in the SCAN_RESULT extra.
	 */
	public static void launchScanActivity(Activity activity) {
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("use_builtin_scanner", true)) {
			intent.setClass(activity, CaptureActivity.class);
		}
		try {
			activity.startActivityForResult(intent, Constants.SCAN_ACTIVITY);
		} catch (ActivityNotFoundException e) {
			// no scanner app installed: the built-in one does the job
			intent.setClass(activity, CaptureActivity.class);
			activity.startActivityForResult(intent, Constants.SCAN_ACTIVITY);
		}
	}
}
