/*
 * Keeps one Barcodes row per scanned value, holding its scan count, last scan time, result type
 * and two extras. The counting queries filter those rows by time window and result fields. Two
 * process-wide caches hold the total number of scans, mirrored in shared preferences, and the
 * number of distinct barcodes. Both load on first use and are increased by updateLastScan.
 * updateLastScan(ScanResponse) first merges the server response with any stored row, then inserts
 * or updates that row and bumps the counters.
 */
package net.brisavia.codemon.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import net.brisavia.codemon.game.ScanResponse;
import net.brisavia.codemon.provider.Barcodes;
import net.brisavia.codemon.util.ScanInfo;

public class BarcodesDao {

	private static final String TOTAL_SCANS = "pref.total.scans.int";

	/**
	 * 0 means not loaded yet; getNumScans(Context) fills it from preferences or by summing the
	 * table.
	 */
	private static int sTotalScans;
	/**
	 * 0 means not loaded, so an empty table reruns the count query on every call until a barcode
	 * is inserted.
	 */
	private static int sNumBarcodes;

	/**
	 * Counts barcode rows whose latest scan is at or after startingTime, not individual scans: one
	 * barcode scanned three times counts once.
	 */
	public static int getNumScans(Context c, long startingTime) {
		Cursor cursor = c.getContentResolver().query(Barcodes.CONTENT_URI, null,
				"last_scan >= " + startingTime, null, null);
		int ret = cursor.getCount();
		cursor.close();
		return ret;
	}

	public static int getNumScans(Context c, int type, long startingTime) {
		Cursor cursor = c.getContentResolver().query(
				Barcodes.CONTENT_URI,
				null,
				"last_scan >= " + startingTime + " AND resultType = '" + type + "'", null,
				null);
		int ret = cursor.getCount();
		cursor.close();
		return ret;
	}

	public static int getNumScans(Context c, int type, int extra1, long startingTime) {
		Cursor cursor = c.getContentResolver().query(
				Barcodes.CONTENT_URI,
				null,
				"last_scan >= " + startingTime + " AND resultType = '" + type + "' AND "
						+ "extra1 = '" + extra1 + "'", null, null);
		int ret = cursor.getCount();
		cursor.close();
		return ret;
	}

	/**
	 * Returns that barcode's stored scan count, or 0 when the value has never been stored.
	 */
	public static int getNumScans(Context c, String barcode) {
		int ret = 0;
		Cursor cursor = c.getContentResolver().query(Barcodes.CONTENT_URI, null, "value = ? ",
				new String[] { barcode }, null);
		if (cursor.moveToFirst()) {
			ret = cursor.getInt(cursor.getColumnIndex("num_scans"));
		}
		cursor.close();
		return ret;
	}

	public static int getCountExactly(Context c, int type, int extra1, int extra2, long startingTime) {
		Cursor cursor = c.getContentResolver().query(
				Barcodes.CONTENT_URI,
				null,
				"last_scan >= " + startingTime + " AND resultType = '" + type + "' AND "
						+ "extra1 = '" + extra1 + "' AND extra2 = '" + extra2
						+ "'", null, null);
		int ret = cursor.getCount();
		cursor.close();
		return ret;
	}

	/**
	 * Returns 0, 1 or 2: one point for each of the two queries that matches at least one row in
	 * the window.
	 */
	public static int validateDoubleRare(Context c, long startingTime) {
		int ret = 0;
		Cursor cursor = c.getContentResolver().query(
				Barcodes.CONTENT_URI,
				null,
				"last_scan >= " + startingTime + " AND resultType = '83' AND "
						+ "extra2 = '82'", null, null);
		if (cursor.getCount() > 0) {
			ret++;
		}
		cursor.close();
		cursor = c.getContentResolver().query(
				Barcodes.CONTENT_URI,
				null,
				"last_scan >= " + startingTime + " AND resultType = '65' AND "
						+ "extra2 = '82'", null, null);
		if (cursor.getCount() > 0) {
			ret++;
		}
		cursor.close();
		return ret;
	}

	public static int validatePure5(Context c, long startingTime) {

		Cursor cursor = c.getContentResolver().query(
				Barcodes.CONTENT_URI,
				null,
				"last_scan >= " + startingTime + " AND resultType = '67' AND "
						+ "extra2 = extra1", null, null);
		int ret = cursor.getCount();
		cursor.close();
		return ret;
	}

	public static boolean validatePersistentScan(Context c) {
		boolean ret = false;
		Cursor cursor = c.getContentResolver().query(Barcodes.CONTENT_URI, null,
				"num_scans >= 5 ", null, null);
		if (cursor.getCount() > 0) {
			ret = true;
		}
		cursor.close();
		return ret;
	}

	public static boolean validateScanningSpree(Context c) {
		boolean ret = false;
		// Scans within the last five minutes
		Cursor cursor = c.getContentResolver().query(
				Barcodes.CONTENT_URI,
				null,
				"last_scan >= "
						+ (System.currentTimeMillis() - 300000L), null, null);
		// Each row keeps only its latest scan time, so five distinct barcodes are needed;
		// rescanning one barcode five times counts once.
		if (cursor.getCount() >= 5) {
			ret = true;
		}
		cursor.close();
		return ret;
	}

	public static int getNumScans(Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Trace: cache 0, preference missing, so -1 is read; that is not above 0, so the table is
		// summed. A stored 0 also leads to a resum.
		if (sTotalScans == 0) {
			sTotalScans = prefs.getInt(TOTAL_SCANS, -1);
		}

		if (sTotalScans <= 0) {
			sTotalScans = calculateAndStoreNumScans(context, prefs);
		}
		return sTotalScans;
	}

	protected static int calculateAndStoreNumScans(Context context, final SharedPreferences prefs) {
		Cursor result = context.getContentResolver().query(Barcodes.CONTENT_URI, null, null, null, null);
		int res = 0;
		final int countCol = result.getColumnIndex("num_scans");
		while (result.moveToNext()) {
			// Sums num_scans over all rows, e.g. rows holding 2 and 3 give a total of 5.
			res += result.getInt(countCol);
		}
		result.close();

		final SharedPreferences.Editor e = prefs.edit();
		e.putInt(TOTAL_SCANS, res);
		// commit writes synchronously, so the preference holds the new total when this returns.
		e.commit();

		return res;
	}

	public static int getNumBarcodesScanned(Context context) {
		if (sNumBarcodes == 0) {
			Cursor result = context.getContentResolver().query(Barcodes.CONTENT_URI,
					new String[] { "count(*)" }, null, null, null);
			// count(*) always yields exactly one row, so the cursor is read at its first position.
			result.moveToFirst();
			sNumBarcodes = result.getInt(0);
			result.close();
		}

		return sNumBarcodes;
	}

	public static ScanInfo getLastScanInfo(ContentResolver contentResolver, final ScanResponse scanResponse) {
		final ScanInfo info = new ScanInfo(scanResponse.getBarcode(), scanResponse.getNumScans());

		// When several results are set, the aura wins, then the spell, then the codemon.
		if (scanResponse.getAura() != null) {
			info.setScanResult(scanResponse.getAura());
		} else if (scanResponse.getSpell() != null) {
			info.setScanResult(scanResponse.getSpell());
		} else if (scanResponse.getCodemon() != null) {
			info.setScanResult(scanResponse.getCodemon());
		}

		Cursor result = contentResolver.query(Barcodes.CONTENT_URI, null, "value = ?",
				new String[] { String.valueOf(info.getContent()) }, null);
		// A stored row for this value fills the info from the database, on top of the server's
		// values.
		if (result.getCount() > 0) {
			result.moveToFirst();
			info.populateWithCursor(result);
		}
		result.close();

		return info;
	}

	public static void updateLastScan(Context c, final ScanInfo scanInfo) {

		// Just in case nothing has been initiated yet
		getNumScans(c);
		getNumBarcodesScanned(c);

		// Both caches are loaded above, so the increments below add to real totals, not to 0.
		// A stored barcode adds this scan; a new one's count comes from the server, which holds it.
		if (!scanInfo.isNew()) {
			scanInfo.addScan();
		}

		ContentValues values = new ContentValues();
		// This millisecond timestamp is the value the startingTime filters above compare against.
		values.put("last_scan", System.currentTimeMillis());
		values.put("num_scans", scanInfo.getNumScans());
		values.put("resultType", scanInfo.getType());
		values.put("extra1", scanInfo.getExtra1());
		values.put("extra2", scanInfo.getExtra2());

		// New values are inserted with their value column and raise the distinct count; known
		// values are updated by matching value.
		if (scanInfo.isNew()) {
			values.put("value", scanInfo.getContent());
			c.getContentResolver().insert(Barcodes.CONTENT_URI, values);
			sNumBarcodes++;
		} else {
			c.getContentResolver().update(Barcodes.CONTENT_URI, values, "value = ?",
					new String[] { String.valueOf(scanInfo.getContent()) });
		}

		// Every call adds exactly one to the total, for new and known barcodes alike, and persists
		// it.
		sTotalScans++;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		final SharedPreferences.Editor e = prefs.edit();
		e.putInt(TOTAL_SCANS, sTotalScans);
		e.commit();

	}

	public static Cursor getLastScansCursor(Context context) {
		// Returns an open cursor, newest scan first; the caller must close it.
		return context.getContentResolver().query(Barcodes.CONTENT_URI, null, null, null,
				"last_scan DESC");
	}

	public static void updateLastScan(Context c, final ScanResponse result) {
		// The stored row is read first, so the update below starts from the barcode's existing
		// count.
		final ScanInfo scanInfo = getLastScanInfo(c.getContentResolver(), result);

		updateLastScan(c, scanInfo);

	}
}
