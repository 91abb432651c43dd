/*
 * Lists the scan quest kinds and keeps each kind's unlock state as a NewQuestStatus string under
 * "quest.scan."+name in the default shared preferences. The types form an unlock tree: getLockedBy
 * lists the types a resolved type opens, and markResolved writes those as Available.
 * getAvailableQuestTypes offers every Available type, plus Any10 while Locked. Failing that, it
 * reopens AlreadyPresented types, and as a last step it resets everything to Locked so Any10 is
 * offered again. getTotal and getProgress define completion; getProgress counts scans recorded
 * through BarcodesDao since a quest's start time.
 */
package net.brisavia.codemon.quest;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.R;
import net.brisavia.codemon.dao.BarcodesDao;
import net.brisavia.codemon.quest.ScanQuest.NewQuestStatus;

public enum ScanQuestType {

	// entry hints
	Any10, Any20, Any50,

	// creatures quests
	Codemon10, Codemon20, // normal quests
	CodemonPure5,

	Spell10, Spell20, // normal quests
	Aura2, Aura5, // normal quests

	Codemon1Spell1Aura1, // normal quest
	RareSpell1RareAura1, // normal quest

	Codemon1Spell1Aura1SameElement, // hard quest

	CommonSpellExactly, // hard quest
	UncommonSpellExactly, // very hard quests

	RareSpellExactly, // very hard quests

	CommonAuraExactly, // very hard quest
	UncommonAuraExactly, // very hard quests

	RareAuraExactly, // very hard quests
	CodemonExactly, // very difficult quests
	;
	
	/**
	 * Preference key naming the current ongoing type; ScanQuest.markOngoing writes it and
	 * findOngoingQuest reads it.
	 */
	static final String CURRENT_ONGOING_QUEST = "prefs.ongoing.quest.type.string";

	/**
	 * Returns the types this one unlocks once resolved; for example, resolving Aura2 makes Aura5
	 * and RareSpell1RareAura1 Available. Each type appears in at most one list. Types without a
	 * case, such as Any50 or CodemonPure5, unlock nothing.
	 */
	public ScanQuestType[] getLockedBy() {
		ScanQuestType[] locked;
		switch (this) {
		case Any10: {
			locked = new ScanQuestType[] { Any20, Codemon10, Spell10, Aura2, Codemon1Spell1Aura1 };
			break;
		}
		case Any20: {
			locked = new ScanQuestType[] { Any50 };
			break;
		}
		case Codemon10: {
			locked = new ScanQuestType[] { Codemon20, ScanQuestType.CodemonPure5 };
			break;
		}
		case Spell10: {
			locked = new ScanQuestType[] { Spell20 };
			break;
		}
		case Aura2: {
			locked = new ScanQuestType[] { Aura5, RareSpell1RareAura1 };
			break;
		}
		case Codemon1Spell1Aura1: {
			locked = new ScanQuestType[] { Codemon1Spell1Aura1SameElement };
			break;
		}
		case RareSpell1RareAura1: {
			locked = new ScanQuestType[] { CommonSpellExactly };
			break;
		}
		case CommonSpellExactly: {
			locked = new ScanQuestType[] { UncommonSpellExactly, CodemonExactly, CommonAuraExactly };
			break;
		}
		case UncommonSpellExactly: {
			locked = new ScanQuestType[] { RareSpellExactly };
			break;
		}
		case CommonAuraExactly: {
			locked = new ScanQuestType[] { UncommonAuraExactly };
			break;
		}
		case UncommonAuraExactly: {
			locked = new ScanQuestType[] { RareAuraExactly };
			break;
		}
		default: {
			locked = new ScanQuestType[] {};
			break;
		}
		}
		return locked;
	}

	/**
	 * Levels run from 1 to 7 and drive ScanQuest.getReward. Every constant has a case here, so no
	 * type reaches the 0 default.
	 */
	public int getDificultyLevel() {
		int level;
		switch (this) {
		case Any10: {
			level = 1;
			break;
		}
		case Any20:
		case Codemon10:
		case Spell10:
		case Aura2:
		case Codemon1Spell1Aura1: {
			level = 2;
			break;
		}
		case Any50: 
		case Codemon20:
		case CodemonPure5:
		case Spell20:
		case Aura5:
		case Codemon1Spell1Aura1SameElement:
		case RareSpell1RareAura1: {
			level = 3;
			break;
		}
		case CommonSpellExactly: {
			level = 4;
			break;
		}
		case UncommonSpellExactly:
		case CodemonExactly:
		case CommonAuraExactly: {
			level = 5;
			break;
		}
		case UncommonAuraExactly:
		case RareSpellExactly: {
			level = 6;
			break;
		}
		case RareAuraExactly: {
			level = 7;
			break;
		}
		default: {
			level = 0;
			break;
		}
		}
		return level;
	}

	/**
	 * Commits the type's own new status and every unlock it triggers in a single commit.
	 */
	public void markResolved(Context c) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(c).edit();
		markResolved(e);
		e.commit();
	}
	
	/**
	 * A type that unlocks others becomes CompletedAndForgotten, which both availability checks
	 * here reject until reset. A type that unlocks nothing becomes AlreadyPresented, so it can be
	 * offered again when nothing else is.
	 */
	public void markResolved(Editor e) {
		ScanQuestType[] lockedBy = getLockedBy();
		if(lockedBy.length>0){
			e.putString("quest.scan." + this.toString(), NewQuestStatus.CompletedAndForgotten.toString());		
		} else {
			e.putString("quest.scan." + this.toString(), NewQuestStatus.AlreadyPresented.toString());
		}
		for (ScanQuestType type : lockedBy) {
			type.unlock(e);
		}
	}

	/**
	 * Unlike markResolved, this unlocks nothing: the expired type only becomes AlreadyPresented,
	 * and only the fallback in getAvailableQuestTypes can offer it again.
	 */
	public void markExpired(Context c) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(c).edit();
		e.putString("quest.scan." + this.toString(), NewQuestStatus.AlreadyPresented.toString());
		e.commit();
	}

	/**
	 * Writes into the caller's editor without committing; the caller must commit.
	 */
	private void unlock(Editor e) {
		e.putString("quest.scan." + this.toString(), NewQuestStatus.Available.toString());
	}

	/**
	 * Any10 also counts as available while Locked, which is its state when nothing has been stored
	 * yet or after reset. An unknown stored string makes valueOf throw IllegalArgumentException.
	 */
	public boolean isAvailable(SharedPreferences prefs) {
		NewQuestStatus status = NewQuestStatus.valueOf(prefs.getString("quest.scan." + this.toString(),
				NewQuestStatus.Locked.toString()));
		return (this == Any10 && status == NewQuestStatus.Locked) || status == NewQuestStatus.Available;
	}

	/**
	 * Has a side effect: an AlreadyPresented type is written back as Available in the given
	 * editor, which the caller must commit.
	 */
	public boolean canBePresentedAgain(SharedPreferences prefs, Editor e) {
		NewQuestStatus status = NewQuestStatus.valueOf(prefs.getString("quest.scan." + this.toString(),
				NewQuestStatus.Locked.toString()));
		boolean ret = false;
		if (status == NewQuestStatus.AlreadyPresented) {
			unlock(e);
			ret = true;
		}
		return ret;
	}

	/**
	 * Ongoing is neither Available nor AlreadyPresented, so the running type is skipped by both
	 * availability passes until it is resolved or marked expired.
	 */
	public void markOngoing(Context c) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(c).edit();
		e.putString("quest.scan." + this.toString(), NewQuestStatus.Ongoing.toString());
		e.commit();
	}

	/**
	 * Looks up R.string.description_quest_<name> by reflection. Any failure, such as a missing
	 * field, yields 0, which ScanQuest.getDescription treats as a signal to show the enum name.
	 */
	public int getDescriptionResId() {
		int id;
		try {
			id = R.string.class.getField("description_quest_" + this.toString()).getInt(null);
		} catch (Exception e) {
			id = 0;
		}
		return id;
	}

	public boolean isOngoing(SharedPreferences prefs) {
		NewQuestStatus status = NewQuestStatus.valueOf(prefs.getString("quest.scan." + this.toString(),
				NewQuestStatus.Locked.toString()));
		return status == NewQuestStatus.Ongoing;
	}

	/**
	 * Sets every type to Locked in one commit; afterwards only Any10 passes isAvailable.
	 */
	public static void reset(Context c) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(c).edit();
		for (ScanQuestType q : ScanQuestType.values()) {
			q.reset(e);
		}
		e.commit();
	}

	private void reset(Editor e) {
		e.putString("quest.scan." + this.toString(), NewQuestStatus.Locked.toString());
	}

	/**
	 * Types without a case need a single match, so every Exactly type has a total of 1.
	 */
	public int getTotal() {
		int ret = 1;
		switch (this) {
		case Any10:
		case Codemon10:
		case Spell10: {
			ret = 10;
			break;
		}
		case Any20:
		case Codemon20:
		case Spell20: {
			ret = 20;
			break;
		}
		case Any50: {
			ret = 50;
			break;
		}
		case CodemonPure5:
		case Aura5: {
			ret = 5;
			break;
		}
		case Codemon1Spell1Aura1:
		case Codemon1Spell1Aura1SameElement: {
			ret = 3;
			break;
		}
		case Aura2:
		case RareSpell1RareAura1: {
			ret = 2;
			break;
		}
		}
		return ret;
	}

	// card types: 67 creature, 83 spell, 65 aura; rarities: 67 common, 85 uncommon, 82 rare
	public int getProgress(Context context, long staretingTime, int element, int element2) {
		// Each case counts scans made since the given start through BarcodesDao. For the grouped
		// quests, each category with at least one scan adds 1: with 4 creature scans and 1 aura
		// scan, Codemon1Spell1Aura1 reports 2 and reaches its total of 3 only after a spell scan.
		int ret = 0;
		switch (this) {
		case Any10: {
			ret = BarcodesDao.getNumScans(context, staretingTime);
			break;
		}
		case Any20: {
			ret = BarcodesDao.getNumScans(context, staretingTime);
			break;
		}
		case Any50: {
			ret = BarcodesDao.getNumScans(context, staretingTime);
			break;
		}
		case Codemon10: {
			ret = BarcodesDao.getNumScans(context, 67, staretingTime);
			break;
		}
		case Codemon20: {
			ret = BarcodesDao.getNumScans(context, 67, staretingTime);
			break;
		}
		case CodemonPure5: {
			ret = BarcodesDao.validatePure5(context, staretingTime);
			break;
		}
		case Spell10: {
			ret = BarcodesDao.getNumScans(context, 83, staretingTime);
			break;
		}
		case Spell20: {
			ret = BarcodesDao.getNumScans(context, 83, staretingTime);
			break;
		}
		case Aura2: {
			ret = BarcodesDao.getNumScans(context, 65, staretingTime);
			break;
		}
		case Aura5: {
			ret = BarcodesDao.getNumScans(context, 65, staretingTime);
			break;
		}
		case Codemon1Spell1Aura1: {
			if (BarcodesDao.getNumScans(context, 67, staretingTime) > 0) {
				ret++;
			}
			if (BarcodesDao.getNumScans(context, 65, staretingTime) > 0) {
				ret++;
			}
			if (BarcodesDao.getNumScans(context, 83, staretingTime) > 0) {
				ret++;
			}
			break;
		}
		case Codemon1Spell1Aura1SameElement: {
			// Works like the case above, but each count is limited to the quest's element.
			if (BarcodesDao.getNumScans(context, 67, element, staretingTime) > 0) {
				ret++;
			}
			if (BarcodesDao.getNumScans(context, 65, element, staretingTime) > 0) {
				ret++;
			}
			if (BarcodesDao.getNumScans(context, 83, element, staretingTime) > 0) {
				ret++;
			}
			break;
		}
		case RareSpell1RareAura1: {
			ret = BarcodesDao.validateDoubleRare(context, staretingTime);
			break;
		}		
		case CommonSpellExactly: {
			ret = BarcodesDao.getCountExactly(context, 83, element, 67, staretingTime);
			break;
		}
		case UncommonSpellExactly: {
			ret = BarcodesDao.getCountExactly(context, 83, element, 85, staretingTime);
			break;
		}
		case RareSpellExactly: {
			ret = BarcodesDao.getCountExactly(context, 83, element, 82, staretingTime);
			break;
		}
		case CommonAuraExactly: {
			ret = BarcodesDao.getCountExactly(context, 65, element, 67, staretingTime);
			break;
		}
		case UncommonAuraExactly: {
			ret = BarcodesDao.getCountExactly(context, 65, element, 85, staretingTime);
			break;
		}
		case RareAuraExactly: {
			ret = BarcodesDao.getCountExactly(context, 65, element, 82, staretingTime);
			break;
		}
		case CodemonExactly: {
			// CodemonExactly passes element2 in the argument slot where the other Exactly cases
			// pass a rarity code.
			ret = BarcodesDao.getCountExactly(context, 67, element, element2, staretingTime);
			break;
		}
		}
		return ret;
	}

	/**
	 * Defaults to Any10 when nothing is stored; valueOf throws IllegalArgumentException if the
	 * stored string matches no constant.
	 */
	public static ScanQuestType findOngoingQuest(Context c) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		return ScanQuestType.valueOf(prefs.getString(CURRENT_ONGOING_QUEST, Any10.toString()));
	}
	
	
	public static List<ScanQuestType> getAvailableQuestTypes(Context c) {
		List<ScanQuestType> available = new ArrayList<ScanQuestType>();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

		// get all available types
		for (ScanQuestType type : ScanQuestType.values()) {
			// First pass: Available types, plus Any10 while it is still Locked.
			if (type.isAvailable(prefs)) {
				available.add(type);
			}
		}		

		// if none available, unlock all previous ones
		if (available.isEmpty()) {
			// Second pass: AlreadyPresented types are written back as Available in one commit.
			// These are expired types or resolved types that unlock nothing.
			SharedPreferences.Editor e = prefs.edit();			
			for (ScanQuestType type : ScanQuestType.values()) {
				if (type.canBePresentedAgain(prefs, e)) {
					available.add(type);					
				}
			}			
			e.commit();
		}
		// if still not available, reset all quests
		if (available.isEmpty()){
			// Reset leaves Any10 Locked, which isAvailable accepts, so the recursive call returns
			// at least Any10 from its first pass and recurses no further.
			reset(c);
			// TODO: this is a lazy recursive call. We know that we'll get in the first if.
			available = getAvailableQuestTypes(c);
		}
		return available;
	}

	/**
	 * Only these seven types have the element passed to String.format in ScanQuest.getDescription;
	 * CodemonExactly is not among them even though it uses elements.
	 */
	public boolean descriptionIsFormatted() {
		boolean formatted;
		switch (this) {
		case CommonSpellExactly : 
		case UncommonSpellExactly:
		case CommonAuraExactly:
		case UncommonAuraExactly:
		case Codemon1Spell1Aura1SameElement:
		case RareSpellExactly:
		case RareAuraExactly : {
			formatted = true;
			break;
		}
		default : {
			formatted = false;
			break;
		}			
		}
		return formatted;
	}
	

}
