/*
 * Path, table and column names for the storedChallenges table, which the provider reads and writes
 * directly. Each row records one challenge: its time and data, the local monster's id, each side's
 * owner, level, elements and special column, and the winner.
 */
package net.brisavia.codemon.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class StoredChallenges implements BaseColumns {
	private StoredChallenges() {}

	public static final Uri CONTENT_URI = Uri.parse("content://net.brisavia.codemon/storedChallenges");
	
	public static final String TABLE_NAME = "storedChallenges";
	public static final String TIMESTAMP  = "time";
	public static final String DATA       = "data";
	public static final String MY_CODEMON_ID             = "my_codemon_id";
	public static final String CHALLENGER_LEVEL          = "challenger_level";
	public static final String CHALLENGEE_LEVEL          = "challengee_level";
	public static final String CHALLENGEE_OWNER          = "challengee_owner";
	public static final String CHALLENGER_OWNER          = "challenger_owner";
	public static final String CHALLENGEE_PRIMARY        = "challengee_element_primary";
	public static final String CHALLENGEE_SECONDARY      = "challengee_element_secondary";
	/**
	 * The special constants map to columns ending in _epic, so SQL written by hand must use those
	 * names.
	 */
	public static final String CHALLENGEE_SPECIAL        = "challengee_epic";
	public static final String CHALLENGER_PRIMARY        = "challenger_element_primary";
	public static final String CHALLENGER_SECONDARY      = "challenger_element_secondary";
	public static final String CHALLENGER_SPECIAL        = "challenger_epic";
	public static final String WINNER                	 = "winner";
}
