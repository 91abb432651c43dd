/*
 * Path, table and column names for the friends table, which the provider reads and writes
 * directly.
 */
package net.brisavia.codemon.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Friends implements BaseColumns {
	private Friends() {}

	public static final Uri CONTENT_URI = Uri.parse("content://net.brisavia.codemon/friends");

	public static final String TABLE_NAME = "friends";
	/**
	 * Stored as id, a column separate from the BaseColumns _ID.
	 */
	public static final String FRIEND_ID = "id";
	public static final String USERNAME = "username";
	public static final String FACEBOOK_ID = "facebook_userid";
}
