/*
 * Content URI, table name and column names for the codemons table, plus a static cache that maps a
 * column name to its cursor index. The provider groups this table on CURRENT_LEVEL for the levels
 * view and on the two element columns for the races view.
 */
package net.brisavia.codemon.provider;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public final class CodeMons implements BaseColumns {
	private CodeMons() {}

	public static final Uri CONTENT_URI = Uri.parse("content://net.brisavia.codemon/codemons");

	public static final String TABLE_NAME        = "codemons";
	public static final String GLOBAL_ID         = "globalId";
	public static final String NAME              = "name";
	public static final String PRIMARY_ELEMENT   = "element_primary";
	public static final String SECONDARY_ELEMENT = "element_secondary";
	public static final String BLESS_TYPE        = "bless_type";
	public static final String BLESS_VALUE       = "bless_value";
	public static final String BLESS_RARITY      = "bless_rarity";
	public static final String SCROLL_TYPE       = "scroll_type";
	public static final String SCROLL_VALUE      = "scroll_value";
	public static final String SCROLL_RARITY     = "scroll_rarity";
	public static final String SCROLL_ID         = "scroll_id";
	public static final String MYSTERY           = "isMystery";
	public static final String SPECIAL           = "special";

	public static final String EXPERIENCE        = "experience";
	public static final String CURRENT_LEVEL     = "current_level";
	public static final String CURRENT_LIFE      = "current_life";
	public static final String BASE_POW          = "base_pow";
	public static final String BASE_DEX          = "base_dex";
	public static final String BASE_THG          = "base_thg";
	public static final String LAST_HEAL_TIMESTAMP = "last_heal_timestamp";
	
	// Base: % of primary element to chose with each attack
	public static final String BASE_PERCENT_PRIMARY = "base_percent_primary";
	public static final String BASE_PERCENT_ATTACK = "base_percent_attack";

	// Used during challenges...
	public static final String CHALLENGE_ID = "challenge_id";
	/**
	 * The constant is named for status, but the stored column is challenge_completed.
	 */
	public static final String CHALLENGE_STATUS = "challenge_completed";
	
	// Code monsters for sale, by other users...
	public static final String LISTING_ID = "listing_id";
	
	// For transfers...
	public static final String TARGET_USERNAME = "target_username";
	public static final String TARGET_USERID = "target_userId";
	
	
	//--- Speed optimizations: column indices are cached by name
	private static Map<String,Integer> sMap = new HashMap<String,Integer>();
	/**
	 * On the first call for a name, the cursor is asked and its answer is stored. For example,
	 * name at position 2 caches 2, and later calls return 2 for any cursor. This is only correct
	 * while every cursor passed has the same column layout. An absent column caches -1.
	 */
	public static int getIndex(Cursor c, String name) {
		int pos;
		Integer intPos = sMap.get(name);
		if(intPos != null)
			pos = intPos;
		else {
			pos = c.getColumnIndex(name);
			sMap.put(name, pos);
		}
		return pos;
	}
}
