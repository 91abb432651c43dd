/*
 * Defines eight element indices 0 to 7, plus NO_ELEMENT and an ALL filter value, and maps an index
 * to its localized name, color, icon and thumbnail. getAbsortionFactor places the elements on a
 * ring of eight. The monster's offset from the hero, wrapped into 0 to 7, picks a fixed absorption
 * value, which ChallengeUtils turns into an icon and an effectiveness event. Lookups by localized
 * name or list position translate back into indices, with ALL as the catch-all.
 */
package net.brisavia.codemon.util;

import android.content.Context;
import android.graphics.Color;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;

public final class ElementUtils {
	/**
	 * -1 marks a missing element, and getAbsortionFactor yields 0 when either side has it.
	 */
	public static final int NO_ELEMENT = -1;
	public static final int HEAVEN = 0;
	public static final int EARTH = 1;
	public static final int WATER = 2;
	public static final int FIRE = 3;
	public static final int THUNDER = 4;
	public static final int MOUNTAIN = 5;
	public static final int WIND = 6;

	public static final int SWAMP = 7;
	/**
	 * ALL (8) lies outside 0 to 7, so each per-element switch here sends it to its default case.
	 */
	public static final int ALL = 8;

	private ElementUtils() {
	}

	public static int getAbsortionFactor(int heroElement, int monsterElement) {
		if (heroElement != NO_ELEMENT && monsterElement != NO_ELEMENT) {
			// The offset wraps around the ring. Hero FIRE (3) against monster EARTH (1) gives -2,
			// plus 8 makes 6, so the factor is 25.
			final int corrected = monsterElement - heroElement;
			return getAbsrtionFactor(corrected < 0 ? corrected + 8 : corrected);
		}

		return 0;
	}

	/**
	 * The case labels reuse the element constants only as offsets 1 to 7. Offsets 0 and 4 are
	 * neutral, 1 and 3 give -25, 2 gives -50, 6 gives 25, and 5 and 7 give 50. Any value outside 0
	 * to 7 also returns 0.
	 */
	protected static int getAbsrtionFactor(final int corrected) {
		switch (corrected) {
			case 0:
				return 0;
			case EARTH:
				return -25;
			case WATER:
				return -50;
			case FIRE:
				return -25;
			case THUNDER:
				return 0;
			case MOUNTAIN:
				return 50;
			case WIND:
				return 25;
			case SWAMP:
				return 50;
		}

		return 0;
	}

	public static int getElementByString(Context c, String element) {
		// Compares against each localized element name in index order, and any unmatched string
		// becomes ALL. element must not be null, because equals is called on it.
		return element.equals(c.getString(R.string.element_1)) ? HEAVEN : element.equals(c.getString(R.string.element_2)) ? EARTH : element.equals(c.getString(R.string.element_3)) ? WATER : element.equals(c.getString(R.string.element_4)) ? FIRE : element.equals(c.getString(R.string.element_5)) ? THUNDER : element.equals(c.getString(R.string.element_6)) ? MOUNTAIN : element.equals(c.getString(R.string.element_7)) ? WIND : element.equals(c.getString(R.string.element_8)) ? SWAMP : ALL;
	}

	/**
	 * Resolves through the application context, so no caller context is needed. Any index outside
	 * 0 to 7, including NO_ELEMENT and ALL, yields the unknown_codemon_name string.
	 */
	public static String getElementById(int element) {
		String string;
		switch (element) {
			case HEAVEN :
				string = Application.getContext().getString(R.string.element_1);
				break;
			case EARTH :
				string = Application.getContext().getString(R.string.element_2);
				break;
			case WATER :
				string = Application.getContext().getString(R.string.element_3);
				break;
			case FIRE :
				string = Application.getContext().getString(R.string.element_4);
				break;
			case THUNDER :
				string = Application.getContext().getString(R.string.element_5);
				break;
			case MOUNTAIN :
				string = Application.getContext().getString(R.string.element_6);
				break;
			case WIND :
				string = Application.getContext().getString(R.string.element_7);
				break;
			case SWAMP :
				string = Application.getContext().getString(R.string.element_8);
				break;
			default :
				string = Application.getContext().getString(R.string.unknown_codemon_name);
		}

		return string;
	}

	/**
	 * Non-elements, including NO_ELEMENT and ALL, get Color.BLACK.
	 */
	public static int getElementColorById(Context c, int element) {
		int color;
		switch (element) {
			case HEAVEN :
				color = c.getResources().getColor(R.color.element_1);
				break;
			case EARTH :
				color = c.getResources().getColor(R.color.element_2);
				break;
			case WATER :
				color = c.getResources().getColor(R.color.element_3);
				break;
			case FIRE :
				color = c.getResources().getColor(R.color.element_4);
				break;
			case THUNDER :
				color = c.getResources().getColor(R.color.element_5);
				break;
			case MOUNTAIN :
				color = c.getResources().getColor(R.color.element_6);
				break;
			case WIND :
				color = c.getResources().getColor(R.color.element_7);
				break;
			case SWAMP :
				color = c.getResources().getColor(R.color.element_8);
				break;
			default :
				color = Color.BLACK;
				break;
		}

		return color;
	}

	/**
	 * Indices outside 0 to 7 fall back to view_all_codemons, so ALL shows that icon.
	 */
	public static int getElementDrawable(int element) {
		int drawable;
		switch (element) {
			case HEAVEN :
				drawable = R.drawable.element_1;
				break;
			case EARTH :
				drawable = R.drawable.element_2;
				break;
			case WATER :
				drawable = R.drawable.element_3;
				break;
			case FIRE :
				drawable = R.drawable.element_4;
				break;
			case THUNDER :
				drawable = R.drawable.element_5;
				break;
			case MOUNTAIN :
				drawable = R.drawable.element_6;
				break;
			case WIND :
				drawable = R.drawable.element_7;
				break;
			case SWAMP :
				drawable = R.drawable.element_8;
				break;
			default :
				drawable = R.drawable.view_all_codemons;
				break;
		}

		return drawable;
	}

	/**
	 * List position 0 stands for ALL, and the other positions shift down by one, so position 3
	 * gives WATER (2).
	 */
	public static int getElementByPosition(int selectedItemPosition) {
		return selectedItemPosition == 0 ? ALL : selectedItemPosition - 1;
	}

	/**
	 * Uses the same mapping as getElementDrawable with the _th variants and the same fallback.
	 */
	public static int getElementDrawableThumbnail(int element) {
		int drawable;
		switch (element) {
			case HEAVEN :
				drawable = R.drawable.element_1_th;
				break;
			case EARTH :
				drawable = R.drawable.element_2_th;
				break;
			case WATER :
				drawable = R.drawable.element_3_th;
				break;
			case FIRE :
				drawable = R.drawable.element_4_th;
				break;
			case THUNDER :
				drawable = R.drawable.element_5_th;
				break;
			case MOUNTAIN :
				drawable = R.drawable.element_6_th;
				break;
			case WIND :
				drawable = R.drawable.element_7_th;
				break;
			case SWAMP :
				drawable = R.drawable.element_8_th;
				break;
			default :
				drawable = R.drawable.view_all_codemons;
				break;
		}

		return drawable;
	}
}
