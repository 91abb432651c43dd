/*
 * Content URI, table name and column names for the barcodes table, which the provider reads and
 * writes directly through its plain path-to-table mapping.
 */
package net.brisavia.codemon.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Barcodes implements BaseColumns {
	private Barcodes() {}
	
	public static final Uri CONTENT_URI = Uri.parse("content://net.brisavia.codemon/barcodes");
	
	public static final String TABLE_NAME = "barcodes";
	
	public static final String VALUE   = "value";
	/**
	 * The Java name and the stored column name differ, so raw SQL must use resultType.
	 */
	public static final String TYPE    = "resultType";
	public static final String NUM_SCANS  = "num_scans";
	public static final String LAST_SCAN  = "last_scan";
	public static final String EXTRA1  = "extra1";
	public static final String EXTRA2  = "extra2";
}
