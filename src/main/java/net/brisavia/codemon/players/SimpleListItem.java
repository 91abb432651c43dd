/*
 * Holds one list row as a map from the IMAGE, TEXT, SUBTEXT and either BADGE or OTHER keys to
 * their values, for adapters that bind by key using sFrom, sTo and sLayoutResId; the shorter
 * constructors chain to the four-argument forms.
 */
package net.brisavia.codemon.players;

import android.content.Context;

import java.text.NumberFormat;
import java.util.HashMap;

import net.brisavia.codemon.R;

public class SimpleListItem extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
	public static final String IMAGE = "image";
	public static final String TEXT = "text";
	public static final String BADGE = "badge";
	public static final String SUBTEXT = "subtext";

	public static String[] sFrom = new String[] { IMAGE, TEXT, SUBTEXT, BADGE };
	public static int[] sTo = { R.id.profileItemImage, R.id.profileItemText };
	public static int sLayoutResId = R.layout.profile_item;

	public static final String OTHER = "other";

	public SimpleListItem(int image, String text) {
		this(image, text, "", 0);
	}

	public SimpleListItem(Context context, int image, int text) {
		this(image, context.getString(text));
	}

	/**
	 * The badge is stored as locale-formatted text, so 1234 becomes "1,234" under a US locale and
	 * the default of 0 becomes "0".
	 */
	public SimpleListItem(int image, String text, String subtext, int badge) {
		NumberFormat nf = NumberFormat.getInstance();
		put(IMAGE, image);
		put(TEXT, text);
		put(BADGE, nf.format(badge));
		put(SUBTEXT, subtext);
	}

	/**
	 * Stores OTHER instead of BADGE, so rows built here have no badge key.
	 */
	public SimpleListItem(int image, String text, String subtext, String other) {
		put(IMAGE, image);
		put(TEXT, text);
		put(OTHER, other);
		put(SUBTEXT, subtext);
	}

	public SimpleListItem(Context context, int image, int text,
			int subtext, int badge) {
		this(image, context.getString(text), context.getString(subtext), badge);
	}
}
