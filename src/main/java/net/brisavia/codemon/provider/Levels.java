/*
 * Path for the levels view, which the provider answers by grouping codemons rows on current_level.
 */
package net.brisavia.codemon.provider;

import android.net.Uri;

public final class Levels {
	private Levels() {}
	
	public static final Uri CONTENT_URI = Uri.parse("content://net.brisavia.codemon/levels");

	public static final String TABLE_NAME = "levels";
	public static final String LEVEL = "current_level";
}
