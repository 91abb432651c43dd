/*
 * Lists the tutorials and, for each one, gives its preference key, title and description string
 * resources, and an optional icon. It also holds the helpers that set or clear the key's "still to
 * show" flag. The switch statements map constants to resources, and any constant without a case
 * falls back to the default.
 */
package net.brisavia.codemon.tutorial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.brisavia.codemon.R;

public enum TutorialInfo {

	WELCOME, CODEDECK_MAIN, CODEDECK_FAMILY, BLESSING, SCROLL, MARKET, MY_SHOP, CODISEUM, PROFILE, RETRIEVE_CHALLENGE, CHALLENGE_RESULT, HEAL_CODEMON, EPIC_CODEMON, LEARNING_CODEMON_OTHERS, DARK_CODEBOXES, SUMMON;

	/**
	 * Get the key used to save on shared preferences for this specific tutorial
	 */
	@SuppressLint("DefaultLocale")
	public String getKey() {
		// The key is built from the enum name, so MY_SHOP maps to "tutorial.my_shop". Renaming a
		// constant therefore orphans its saved flag.
		return "tutorial." + this.toString().toLowerCase();
	}

	public int getTitleResId() {
		int titleResId;

		// BLESSING and SCROLL have no case, so they get app_name through the default branch. The
		// same holds in getDescriptionResId.
		switch (this) {
		case WELCOME:
			titleResId = R.string.tutorial_welcome_title;
			break;
		case CODEDECK_MAIN:
			titleResId = R.string.help_title_codebook;
			break;
		case CODEDECK_FAMILY:
			titleResId = R.string.help_title_community;
			break;
		case LEARNING_CODEMON_OTHERS:
			titleResId = R.string.tutorial_learn_codemon_title;
			break;
		case HEAL_CODEMON:
			titleResId = R.string.tutorial_heal_title;
			break;
		case RETRIEVE_CHALLENGE:
			titleResId = R.string.help_title_retrievecodemon;
			break;
		case MARKET:
			titleResId = R.string.help_title_market;
			break;
		case MY_SHOP:
			titleResId = R.string.help_title_myshop;
			break;
		case CODISEUM:
			titleResId = R.string.help_title_codiseum;
			break;
		case PROFILE:
			titleResId = R.string.help_title_profile;
			break;
		case CHALLENGE_RESULT:
			titleResId = R.string.help_title_battleresult;
			break;
		case EPIC_CODEMON:
			titleResId = R.string.help_title_epiccodemons;
			break;
		case DARK_CODEBOXES:
			titleResId = R.string.help_title_darkcodebox;
			break;
		case SUMMON:
			titleResId = R.string.help_title_arcanecodemon;
			break;
		default:
			titleResId = R.string.app_name;
		}

		return titleResId;
	}

	public int getDescriptionResId() {
		int descriptionResId;

		switch (this) {
		case WELCOME:
			descriptionResId = R.string.tutorial_welcome;
			break;
		case CODEDECK_MAIN:
			descriptionResId = R.string.help_text_codebook;
			break;
		case CODEDECK_FAMILY:
			descriptionResId = R.string.help_text_community;
			break;
		case LEARNING_CODEMON_OTHERS:
			descriptionResId = R.string.tutorial_learn_codemon;
			break;
		case HEAL_CODEMON:
			descriptionResId = R.string.tutorial_heal_codemon;
			break;
		case RETRIEVE_CHALLENGE:
			descriptionResId = R.string.help_text_retrievecodemon;
			break;
		case MARKET:
			descriptionResId = R.string.help_text_market;
			break;
		case MY_SHOP:
			descriptionResId = R.string.help_text_myshop;
			break;
		case CODISEUM:
			descriptionResId = R.string.help_text_codiseum;
			break;
		case PROFILE:
			descriptionResId = R.string.help_text_profile;
			break;
		case CHALLENGE_RESULT:
			descriptionResId = R.string.help_text_battleresult;
			break;
		case EPIC_CODEMON:
			descriptionResId = R.string.help_text_epiccodemons;
			break;
		case DARK_CODEBOXES:
			// DARK_CODEBOXES uses the dark_codebox_unlocked text rather than a help_text string.
			descriptionResId = R.string.dark_codebox_unlocked;
			break;
		case SUMMON:
			descriptionResId = R.string.help_text_arcanecodemon;
			break;
		default:
			descriptionResId = R.string.app_name;
		}

		return descriptionResId;
	}

	/**
	 * Writing true makes shouldDisplay return true again. commit writes synchronously, and its
	 * boolean result is ignored.
	 */
	public void reset(Context appContext) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
		edit.putBoolean(getKey(), true);
		edit.commit();
	}

	/**
	 * Writing false makes shouldDisplay skip this tutorial from now on.
	 */
	public void markAsCompleted(Context appContext) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
		edit.putBoolean(getKey(), false);
		edit.commit();
	}

	public int getIconResId() {
		// -1 is the "no icon" value. Only DARK_CODEBOXES returns a real drawable.
		int iconResId = -1;
		switch (this) {
		case DARK_CODEBOXES:
			iconResId = R.drawable.mistery_codebox;
			break;
		default:
			// no icon
		}
		return iconResId;
	}
}
