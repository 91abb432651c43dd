/*
 * Path and grouping columns for the races view, which the provider serves by grouping codemons
 * rows on these same two element columns.
 */
package net.brisavia.codemon.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class CodeMonsGrouped implements BaseColumns {
	private CodeMonsGrouped() {}

	public static final Uri CONTENT_URI = Uri.parse("content://net.brisavia.codemon/races");

	public static final String TABLE_NAME = "races";
	public static final String PRIMARY_ELEMENT = "element_primary";
	public static final String SECONDARY_ELEMENT = "element_secondary";
}
