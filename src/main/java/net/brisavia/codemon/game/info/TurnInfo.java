/*
 * Records one turn: which side attacked, the damage dealt, the action and the damage before
 * modifiers. A turn is made either from values or from XML attributes, and toXml writes those same
 * attributes back. BattleInfo sums getDamage(position) over its turns to find the damage each side
 * took.
 */
package net.brisavia.codemon.game.info;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class TurnInfo implements Serializable {

	public enum Action {
		Attack,
		Miss,
		Critial,
		Block
	}
	
	private static final long serialVersionUID = 1L;
	/**
	 * Becomes false when originalDamage is missing or not a number, and then mOriginalDamage stays
	 * 0. Because toXml always writes originalDamage, a reloaded turn reads 0 and reports details
	 * again.
	 */
	private boolean mHasDetails = true;
	private int mWhoAttacks;
	private int mDamage;
	private Action mAction;
	private int mOriginalDamage;
	
	public TurnInfo(int whoAttacks, int damage, Action action, int originalDamage) {
		mWhoAttacks = whoAttacks;
		mDamage = damage;
		mAction = action;
		mOriginalDamage = originalDamage;
	}

	public TurnInfo(Attributes attributes) {
		mWhoAttacks = Integer.parseInt(attributes.getValue("attacker"));
		mDamage = Integer.parseInt(attributes.getValue("damage"));
		try {
			mOriginalDamage = Integer.parseInt(attributes.getValue("originalDamage"));
		} catch (NumberFormatException e) {
			mHasDetails = false;
		}
		// Without an action attribute, the action is inferred: damage of -1 means Miss and
		// anything else means Attack.
		if (attributes.getValue("action") != null)
			mAction = Action.valueOf(attributes.getValue("action"));
		else if (mDamage == -1)
			mAction = Action.Miss;
		else
			mAction = Action.Attack;
	}

	public String toXml() {
		return "<turn attacker=\"" + mWhoAttacks + "\" damage=\"" + mDamage + "\" action=\"" + mAction.toString() 
				+ "\" originalDamage=\"" + mOriginalDamage + "\" />";
	}

	public int getDamage(int position) {
		// Gives the damage received by position: the side's own attacks and misses or zero-damage
		// turns count as 0.
		return mWhoAttacks == position || mDamage <= 0 ? 0 : mDamage;
	}
	
	public int getDamage() {
		return mDamage;
	}

	public int getWhoAttacks() {
		return mWhoAttacks;
	}

	public Action getAction() {
		return mAction;
	}

	public boolean hasDetails() {
		return mHasDetails;
	}

	public int getOriginalDamage() {
		return mOriginalDamage;
	}
	
	public int getModifier() {
		// Example: damage 12 with original damage 10 gives +2. For a turn without details it
		// equals the damage itself.
		return mDamage - mOriginalDamage;
	}

}
