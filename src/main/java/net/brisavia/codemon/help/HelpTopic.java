/*
 * Defines the help topics, how they nest, and how each one finds its title, text and icon. Titles
 * and texts are found by reflection on generated string resource names built from the constant
 * name. Icons come from a fixed switch, and the nesting comes from getSubsections. HelpActivity
 * calls these methods to build each page. About is the one topic whose title is built at runtime.
 */
package net.brisavia.codemon.help;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;

import net.brisavia.codemon.R;

/**
 * Each constant is one help page; a topic can be listed under more than one parent, as Codemon is
 * under Home, Codebook and Scan.
 */
public enum HelpTopic {
	Home, Facebook, Quests, Scan, Codiseum, Codebot, Market, Profile, Codebook, Codemon, ArcaneCodemon, EpicArcaneCodemon, SummonBasic, SummonSpecial, Aura, Spell,

	Community, Race, Characteristics, Power, Endurance, Dexterity, Behavior, NewCombat, AcceptCombat, BattleResult, Codebox, CombatPlayer, RetrieveCodemon, MyShop, Potions, DarkCodebox, About, EpicCodemons;

	/**
	 * Looks up a field named help_title_ plus the lowercased constant name, so ArcaneCodemon looks
	 * for help_title_arcanecodemon; any failure leaves help_not_found.
	 */
	@SuppressLint("DefaultLocale")
	public int getTitleResId() {
		// help_title_home
		int ret = R.string.help_not_found;

		try {
			Field field = R.string.class
					.getField("help_title_" + this.toString().toLowerCase());
			// The resource fields are static, so no instance is passed to getInt.
			ret = field.getInt(null);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Same lookup as getTitleResId with the help_text_ prefix; a topic with no such string shows
	 * help_not_found.
	 */
	@SuppressLint("DefaultLocale")
	public int getTextResId() {
		int ret = R.string.help_not_found;

		try {
			Field field = R.string.class
					.getField("help_text_" + this.toString().toLowerCase());
			ret = field.getInt(null);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Returns a boxed drawable id that is never null, because the default branch sets the help
	 * icon; About is the one constant with no case of its own and gets it.
	 */
	public Integer getImageResId() {
		Integer imageResId = null;

		switch (this) {
		case Home:
			imageResId = R.drawable.dashboard_help;
			break;
		case Facebook:
			imageResId = R.drawable.facebook_codemon;
			break;
		case Codebook:
			imageResId = R.drawable.dashboard_codemons;
			break;
		case Aura:
			imageResId = R.drawable.dashboard_blessings;
			break;
		case Spell:
			imageResId = R.drawable.dashboard_scrolls;
			break;
		case Scan:
			imageResId = R.drawable.dashboard_scan;
			break;
		case Profile:
			imageResId = R.drawable.dashboard_profile;
			break;
		case Codiseum:
			imageResId = R.drawable.dashboard_challenges;
			break;
		case Market:
			imageResId = R.drawable.dashboard_market;
			break;
		case Quests:
			imageResId = R.drawable.dashboard_quest_normal;
			break;
		case NewCombat:
			imageResId = R.drawable.codebox;
			break;
		// AcceptCombat falls through, sharing the versus icon with BattleResult.
		case AcceptCombat:
		case BattleResult:
			imageResId = R.drawable.versus;
			break;
		case CombatPlayer:
			imageResId = R.drawable.profile_friends;
			break;
		case MyShop:
			imageResId = R.drawable.credits_big;
			break;
		case Codemon:
			imageResId = R.drawable.codemon_critter;
			break;
		case ArcaneCodemon:
			imageResId = R.drawable.codemon_critter_arcane;
			break;
		case EpicArcaneCodemon:
			imageResId = R.drawable.codemon_critter_arcane_epic;
			break;
		case SummonBasic:
			imageResId = R.drawable.summon_arcane_ritual;
			break;
		case SummonSpecial:
			imageResId = R.drawable.summon_arcane_ritual_special;
			break;			
		case Codebox:
			imageResId = R.drawable.codebox;
			break;
		case Power:
			imageResId = R.drawable.pow;
			break;
		case Endurance:
			imageResId = R.drawable.thg;
			break;
		case Dexterity:
			imageResId = R.drawable.dex;
			break;
		case Community:
			imageResId = R.drawable.view_all_codemons;
			break;
		case Race:
			imageResId = R.drawable.unknown;
			break;
		case Potions:
			imageResId = R.drawable.potion_empty;
			break;
		case RetrieveCodemon:
			imageResId = R.drawable.codemon_critter;
			break;
		case Behavior:
			imageResId = R.drawable.attack;
			break;
		case Characteristics:
			imageResId = R.drawable.attr_triangle;
			break;
		case EpicCodemons:
			imageResId = R.drawable.epic_icon;
			break;
		case Codebot:
			imageResId = R.drawable.icon;
			break;
		case DarkCodebox:
			imageResId = R.drawable.mistery_codebox;
			break;
		default:
			imageResId = R.drawable.dashboard_help;
			break;
		}

		return imageResId;
	}

	/**
	 * Returns a new array on each call, listing child topics in display order; topics with no
	 * case, leaves such as Facebook or Power, get an empty array.
	 */
	public HelpTopic[] getSubsections() {
		HelpTopic[] subsections;

		switch (this) {
		case Home:
			subsections = new HelpTopic[] { Facebook, Codemon, ArcaneCodemon,
					Scan, Codiseum, Market, Codebook, About };
			break;
		case Codebook:
			subsections = new HelpTopic[] { Community, Race, Codemon };
			break;
		case Codemon:
			subsections = new HelpTopic[] {Community, Race, Characteristics, Behavior, EpicCodemons, ArcaneCodemon, EpicArcaneCodemon };
			break;
		case Scan:
			subsections = new HelpTopic[] { Aura, Spell, Codemon };
			break;
		case Codiseum:
			subsections = new HelpTopic[] { AcceptCombat, NewCombat, CombatPlayer, Codebot };
			break;
		case Market:
			subsections = new HelpTopic[] { MyShop, Potions };
			break;
		// NewCombat and CombatPlayer share the same three children.
		case NewCombat:
		case CombatPlayer:
			subsections = new HelpTopic[] { Codebox, DarkCodebox, RetrieveCodemon };
			break;
		case Characteristics:
			subsections = new HelpTopic[] { Power, Endurance, Dexterity };
			break;
		// AcceptCombat and RetrieveCodemon share the same children, and both list Codebot, which
		// Codiseum also lists.
		case AcceptCombat:
		case RetrieveCodemon:
			subsections = new HelpTopic[] { BattleResult, Codebot };
			break;
		case Codebox:
			subsections = new HelpTopic[] { DarkCodebox };
			break;			
		case ArcaneCodemon:
			subsections = new HelpTopic[] { EpicArcaneCodemon, SummonBasic, SummonSpecial };
			break;				
		default:
			subsections = new HelpTopic[] {};
			break;
		}
		return subsections;
	}

	/**
	 * HelpActivity checks this to decide between getTitleString and the plain title resource id.
	 */
	public boolean hasSpecialTitle() {
		return this == About;
	}

	/**
	 * For any topic except About, this resolves the normal title string. For About it reads this
	 * package's versionName and appends it to the app name with a space. If the package lookup
	 * fails, the version stays empty and only the name and a trailing space remain.
	 */
	public CharSequence getTitleString(Context context) {
		if (this != About) {
			return context.getString(getTitleResId());
		} else {
			String str = "";

			String versionName = "";
			try {
				PackageInfo pinfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				versionName = pinfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			
			str = context.getString(R.string.codemon_app_name) + " " + versionName;

			return str;
		}
	}
}
