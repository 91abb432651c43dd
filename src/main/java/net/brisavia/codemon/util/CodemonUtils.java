/*
 * Resolves race names and images for a pair of element indices 0 to 7, which string and asset
 * names store as index plus one. It also computes level XP and records in the default
 * SharedPreferences which races have been discovered. Normal races keep the pair order, while
 * arcane lookups sort the pair so (a, b) and (b, a) share one string, image and preference key.
 * Image loading decodes PNG assets and falls back to two placeholder bitmaps cached lazily in
 * static fields. The Codemon and CodemonInfo overloads only pick the normal or arcane variant from
 * isArcane().
 */
package net.brisavia.codemon.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.info.CodemonInfo;

@SuppressLint("DefaultLocale")
public final class CodemonUtils {

	/**
	 * Placeholder bitmaps are decoded on first use and then shared by every caller. An
	 * OutOfMemoryError during decoding leaves them null, so a later call tries again.
	 */
	private static Bitmap sNonExisting;
	private static Bitmap sUnknown;

	private CodemonUtils() {
	}

	public static int getRaceNameResId(int primary, int secondary) {
		int name;
		try {
			// Looks up the id by reflection on R.string, so primary 0 with secondary 3 reads
			// race_1_4. Any failure, such as no such field, falls back to unknown_codemon_name.
			name = R.string.class.getField("race_" + (primary + 1) + "_" + (secondary + 1)).getInt(null);
		} catch (Exception e) {
			name = R.string.unknown_codemon_name;
		}
		return name;
	}

	public static int getArcaneRaceNameResId(int primary, int secondary) {
		int id;
		try {
			// The smaller index goes first, so (5, 2) and (2, 5) both resolve race_arcane_3_6.
			if (primary < secondary) {
				id = R.string.class.getField("race_arcane_" + (primary + 1) + "_" + (secondary + 1)).getInt(null);
			} else {
				id = R.string.class.getField("race_arcane_" + (secondary + 1) + "_" + (primary + 1)).getInt(null);
			}
		} catch (Exception e) {
			id = R.string.unknown_codemon_name;
		}
		return id;
	}

	public static String getRaceName(Context context, int primary, int secondary) {
		int resId = getRaceNameResId(primary, secondary);
		String res = context.getString(resId);
		// An empty resolved string falls back to the two localized element names joined by a
		// hyphen, primary first.
		if (res.length() == 0) {
			res = ElementUtils.getElementById(primary) + '-' + ElementUtils.getElementById(secondary);
		}
		return res;
	}

	public static String getArcaneRaceName(Context context, int primary, int secondary) {
		int resId = getArcaneRaceNameResId(primary, secondary);
		String res = context.getString(resId);
		// Uses the same fallback as getRaceName, but the element names keep the caller's order
		// even though the id lookup sorted them.
		if (res.length() == 0) {
			res = ElementUtils.getElementById(primary) + '-' + ElementUtils.getElementById(secondary);
		}
		return res;
	}

	public static Bitmap getRaceImage(int elementPrimary, int elementSecondary, boolean isEpic) {
		return getRaceImage(elementPrimary, elementSecondary, isEpic, "codemons/normal/");
	}

	public static Bitmap getArcaneRaceImage(int elementPrimary, int elementSecondary, boolean isEpic) {
		// Equal elements return the placeholder without opening any asset. Otherwise the smaller
		// index goes first, the same order getArcaneRaceNameResId uses.
		return elementPrimary == elementSecondary ? getNonExistingImage() : elementPrimary < elementSecondary ? getRaceImage(elementPrimary, elementSecondary, isEpic, "codemons/arcane/") : getRaceImage(elementSecondary, elementPrimary, isEpic, "codemons/arcane/");
	}

	private static Bitmap getRaceImage(int elementPrimary, int elementSecondary, boolean isEpic, String folder) {
		Context c = Application.getContext();
		AssetManager assets = c.getAssets();

		StringBuffer filename = new StringBuffer();
		// Path example: folder codemons/normal/, epic, with elements 2 and 4 opens
		// codemons/normal/epic/s_codemon_3_5.png.
		if (isEpic) {
			filename.append("epic/s_codemon_").append(elementPrimary + 1).append("_").append(elementSecondary + 1);
		} else {
			filename.append("codemon_").append(elementPrimary + 1).append("_").append(elementSecondary + 1);
		}

		String name = filename.toString();
		Bitmap bitmap;
		InputStream is = null;
		try {
			DisplayMetrics metrics = c.getResources().getDisplayMetrics();
			is = assets.open(folder + name + ".png");
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inPurgeable lets the system reclaim the decoded pixels under memory pressure and
			// decode them again when needed; dithering is turned off.
			options.inPurgeable = true;
			options.inDither = false;
			bitmap = BitmapFactory.decodeStream(is, null, options);
			// Only on screens with density below 2 running before Honeycomb is the image scaled to
			// 128 by 128. The full-size decode is then recycled to free its memory.
			if (metrics.density < 2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				final Bitmap bitmapFinal = bitmap;
				bitmap = Bitmap.createScaledBitmap(bitmap, 128, 128, false);
				bitmapFinal.recycle();
			}
		} catch (IOException e) {
			bitmap = getUnknownRaceImage(c);
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
			bitmap = getUnknownRaceImage(c);
		} finally {
			// The stream is closed whether decoding succeeded or failed; an error on close is only
			// logged.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	public static String getRaceName(Context c, Codemon codemon) {
		final int primary = codemon.getElementPrimary();
		final int secondary = codemon.getElementSecondary();
		return codemon.isArcane() ? getArcaneRaceName(c, primary, secondary) : getRaceName(c, primary, secondary);
	}

	public static int getXpForLevelUp(int currentLevel) {
		// Total XP needed to leave currentLevel is 500 * n * (n + 1), so level 1 needs 1000 and
		// level 2 needs 3000.
		return currentLevel * 500 * (currentLevel + 1);
	}

	public static int getXpOfLevelInPercent(int level, int currentXP) {
		// XP threshold for entering this level, equal to getXpForLevelUp(level - 1); level 2
		// starts at 1000.
		final int startingLevelXp = level * 500 * (level - 1);
		final int levelTotalXp = getXpForLevelUp(level) - startingLevelXp;
		final int currentAmmount = getXpForLevelUp(level) - currentXP;
		// Progress through the level as a whole percentage. Level 2 with 2000 XP gives a span of
		// 2000 and 1000 remaining, so (2000 - 1000) * 100 / 2000 = 50. Level must be at least 1,
		// because level 0 makes the span zero.
		return (levelTotalXp - currentAmmount) * 100 / levelTotalXp;
	}

	public static boolean isRaceKnown(Context c, int primary, int secondary) {
		// An absent key reads as false, so a race stays unknown until setRaceKnown stores true
		// under the same primary-secondary order.
		String prefName = String.format("codemon.race.%d.%d.known", primary, secondary);
		return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(prefName, false);
	}

	public static boolean isElementKnown(Context c, int primary) {
		boolean known = true;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
		// Tries all eight secondaries and returns true at the first known normal race with this
		// primary. It returns false only when none of the eight is set.
		for (int i = 0; i < 8; i++) {
			final String prefName = String.format("codemon.race.%d.%d.known", primary, i);
			if (pref.getBoolean(prefName, false)) {
				return known;
			}
		}
		known = false;
		return known;
	}

	public static boolean isArcaneRaceKnown(Context c, int primary, int secondary) {
		boolean known = true;
		// A pair of identical elements is reported as known without reading preferences.
		if (primary != secondary) {
			String prefName;
			if (primary > secondary) {
				prefName = String.format("codemon.race.%d.%d.arcane.known", secondary, primary);
			} else {
				prefName = String.format("codemon.race.%d.%d.arcane.known", primary, secondary);
			}
			known = PreferenceManager.getDefaultSharedPreferences(c).getBoolean(prefName, false);
		}
		return known;
	}

	public static boolean isArcaneElementKnown(Context c, int primary) {
		boolean known = true;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
		for (int i = 0; i < 8; i++) {
			String prefName;
			// Key order follows setArcaneRaceKnown, smaller index first, so a discovery stored
			// with either order is found.
			if (i > primary) {
				prefName = String.format("codemon.race.%d.%d.arcane.known", primary, i);
			} else {
				prefName = String.format("codemon.race.%d.%d.arcane.known", i, primary);
			}
			if (pref.getBoolean(prefName, false)) {
				return known;
			}
		}
		known = false;
		return known;
	}

	public static void setRaceKnown(Context c, int primary, int secondary) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
		setRaceKnown(editor, primary, secondary);
		// commit() writes synchronously, so the single flag is persisted before this returns.
		editor.commit();
	}

	/**
	 * Only stages the value. The caller owns the editor and must commit or apply it, which lets
	 * several races be marked in one write.
	 */
	public static void setRaceKnown(SharedPreferences.Editor editor, int primary, int secondary) {
		String prefName = String.format("codemon.race.%d.%d.known", primary, secondary);
		editor.putBoolean(prefName, true);
	}

	public static void setArcaneRaceKnown(Context c, int primary, int secondary) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
		setArcaneRaceKnown(editor, primary, secondary);
		editor.commit();
	}

	public static void setArcaneRaceKnown(SharedPreferences.Editor editor, int primary, int secondary) {
		String prefName;
		// Sorting the pair makes (3, 1) and (1, 3) share the key codemon.race.1.3.arcane.known.
		if (primary > secondary) {
			prefName = String.format("codemon.race.%d.%d.arcane.known", secondary, primary);
		} else {
			prefName = String.format("codemon.race.%d.%d.arcane.known", primary, secondary);
		}
		editor.putBoolean(prefName, true);
	}

	public static void clearRacesKnown(Context c) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
		// Sets every normal race flag in the 8 by 8 grid to false rather than removing it; arcane
		// flags are left untouched.
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				final String prefName = String.format("codemon.race.%d.%d.known", i, j);
				editor.putBoolean(prefName, false);
			}
		}
		editor.commit();
	}

	public static boolean isRaceKnown(Context c, Codemon codemon) {
		return codemon.isArcane() ? isArcaneRaceKnown(c, codemon.getElementPrimary(), codemon.getElementSecondary()) : isRaceKnown(c, codemon.getElementPrimary(), codemon.getElementSecondary());
	}

	public static String calculateCrc(String toEncrypt) {
		String crc;
		try {
			// Computes MD5 over the string's bytes in the platform default charset and renders it
			// as lowercase hex. Each byte is padded to two digits, so 0x0A becomes 0a, giving 32
			// characters in all. Returns null if MD5 is unavailable.
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(toEncrypt.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String hex = "" + Integer.toHexString(0xFF & messageDigest[i]);
				while (hex.length() < 2)
					hex = "0" + hex;
				hexString.append(hex);
			}
			crc = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			crc = null;
		}
		return crc;
	}

	public static Bitmap getUnknownRaceImage(Context c) {
		// Decoded once from R.drawable.unknown and then reused. On OutOfMemoryError it returns
		// null and leaves the cache empty so a later call can retry.
		if (sUnknown == null) {
			try {
				Resources resources = c.getResources();
				sUnknown = BitmapFactory.decodeResource(resources, R.drawable.unknown);
			} catch (OutOfMemoryError e) {
				System.gc();
				return null;
			}
		}

		return sUnknown;
	}

	private static Bitmap getNonExistingImage() {
		// Takes the application context instead of a caller's, and caches the arcane placeholder
		// the same way as sUnknown.
		Context c = Application.getContext();
		if (sNonExisting == null) {
			try {
				Resources resources = c.getResources();
				sNonExisting = BitmapFactory.decodeResource(resources, R.drawable.codemon_critter_arcane_not);
			} catch (OutOfMemoryError e) {
				System.gc();
				return null;
			}
		}

		return sNonExisting;
	}

	public static void setRaceKnown(Context context, CodemonInfo info) {
		// Stores the discovery under the arcane or normal key scheme according to info.isArcane(),
		// committing at once.
		if (info.isArcane()) {
			CodemonUtils.setArcaneRaceKnown(context, info.getPrimary(), info.getSecondary());
		} else {
			CodemonUtils.setRaceKnown(context, info.getPrimary(), info.getSecondary());
		}
	}

	public static boolean isRaceKnown(Context context, CodemonInfo info) {
		return info.isArcane() ? CodemonUtils.isArcaneRaceKnown(context, info.getPrimary(), info.getSecondary()) : CodemonUtils.isRaceKnown(context, info.getPrimary(), info.getSecondary());
	}
}
