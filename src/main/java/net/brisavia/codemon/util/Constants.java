/*
 * Holds app-wide integer codes, starting slot counts, initial prices, intent extra keys and fixed
 * feature switches. It also provides a debug check that reads the bundled game.properties asset.
 */
package net.brisavia.codemon.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public final class Constants {
	/**
	 * Sequential ids 1 to 10, each distinct, so code telling them apart by value stays
	 * unambiguous.
	 */
	public static final int SCAN_RESULT_ACTIVITY = 1;
	public static final int SELECT_BLESS_ACTIVITY = 2;
	public static final int OPEN_CHALLENGE_ACTIVITY = 3;
	public static final int SCAN_ACTIVITY = 4;
	public static final int SELECT_POTION_ACTIVITY = 5;
	public static final int ACTIVITY_VIEW_LIST = 6;
	public static final int ACTIVITY_SELECT_CODEMON = 7;
	public static final int ACTIVITY_SELECT_FRIEND = 8;
	public static final int ACTIVITY_VIEW_CODEMON_PURCHASE = 9;
	public static final int ACTIVITY_NOTIFICATION = 10;
	public static final boolean USE_AGGREGATED_TABLE = false;
	public static final int DEFAULT_NUMBER_OF_CODEBOXES = 5;
	public static final int DEFAULT_NUMBER_OF_MISTERY_CODEBOXES = 0;

	public static final int BLESS_SELLING_STARTING_SLOTS = 5;
	public static final int SCROLL_SELLING_STARTING_SLOTS = 5;
	public static final int CODEMON_SHOP_STARTING_SLOTS = 3;

	public static final int CODEMON_SHOP_INITIAL_PRICE = 80;
	public static final int CODEMON_SPELL_INITIAL_PRICE = 20;
	public static final int CODEMON_AURA_INITIAL_PRICE = 100;
	public static final int CODEMON_BATTLE_INITIAL_PRICE = 200;
	public static final int CODEMON_MYSTERY_BATTLE_INITIAL_PRICE = 50;

	public static final String EXTRA_MODIFIERTYPE = "inventory.detail.modifiertype.string";
	public static final String EXTRA_RARITY = "inventory.detail.rarity.string";

	/**
	 * Names the asset file and the property keys inside it; only PROPERTY_BUILD_NUMBER is read in
	 * this class.
	 */
	public static final String GAME_PROPERTIES = "game.properties";
	public static final String PROPERTY_BUILD_NUMBER = "buildNumber";
	public static final String PROPERTY_SERVER_URL = "serverUrl";
	private static final String BUILD_DEBUG = "DEBUG";

	private Constants() {
	}

	/**
	 * Opens and parses game.properties on every call. Returns true only when buildNumber equals
	 * DEBUG exactly. A missing file, a read error or a missing key (whose null dereference is also
	 * caught) all give false.
	 */
	public static boolean isDebug(Context baseContext) {
		Properties properties = new Properties();
		try {
			InputStream in = baseContext.getAssets().open(Constants.GAME_PROPERTIES);
			try {
				properties.load(in);
			} finally {
				// Closing in finally releases the asset stream even when parsing throws.
				in.close();
			}
			return properties.getProperty(PROPERTY_BUILD_NUMBER).equals(BUILD_DEBUG);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Fixed switches; both this and enableCodemonHistory always return true.
	 */
	public static boolean useImageCache() {
		return true;
	}

	public static boolean enableCodemonHistory() {
		return true;
	}

}
