/*
 * Builds a Codemon from the attributes of a server XML element, and each subclass names the
 * attribute that holds the global id. Most numeric fields use Integer.valueOf without a guard, so
 * a missing or non-numeric attribute throws NumberFormatException.
 */
package net.brisavia.codemon.api.remote.items;

import android.content.Context;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.game.Aura;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;

import org.xml.sax.Attributes;

public abstract class BaseRemoteCodemon extends Codemon {
	private static final long serialVersionUID = 1L;
	public BaseRemoteCodemon(Context c, Attributes attr, String globalIdAtt) {
		super(c, false);
		setPrimaryElement(Integer.valueOf(attr.getValue("element_primary")));
		setSecondaryElement(Integer.valueOf(attr.getValue("element_secondary")));
		setPrimaryElementFactor(Integer.valueOf(attr.getValue("base_percent_primary")));
		// The secondary factor is the remainder to 100: base_percent_primary 70 gives 30. The
		// defense ratio is derived from the attack ratio the same way.
		setSecondaryElementFactor(100 - this.mPrimaryElementFactor);
		setAttackRatio(Integer.valueOf(attr.getValue("base_percent_attack")));
		setDefenseRatio(100 - mAttackRatio);
		
		setDex(Integer.valueOf(attr.getValue("base_dex")));
		setPow(Integer.valueOf(attr.getValue("base_pow")));
		setThg(Integer.valueOf(attr.getValue("base_thg")));
		
		try {
			mSpecial = Integer.valueOf(attr.getValue("special"));
			// Odd special values mark an epic codemon, so 3 is epic and 4 is not. A missing
			// special makes valueOf throw, which falls back to 0 and not epic.
			mIsEpic = mSpecial % 2 == 1;
		} catch (Exception e) {
			mSpecial = 0;
			mIsEpic = false;
		}
		
		
		mXP = (Integer.valueOf(attr.getValue("experience")));
		mLevel = Integer.valueOf(attr.getValue("current_level"));
		
		String blessType = attr.getValue("bless_type");
		if (blessType != null && blessType.length() > 0) {
			mBlessType = ModifierType.valueOf(blessType);
			mBlessRarity = Rarity.valueOf(attr.getValue("bless_rarity"));
			mBlessValue = Aura.getValue(mBlessType, mBlessRarity);
		}
		mGlobalId = attr.getValue(globalIdAtt);
		mOwnerId = ApiFactory.getInstance().getLoggedInUser().getUserId();
		
		// Set last, so getMaxLife runs after every stat and the level above are filled in.
		mCurrentLife = getMaxLife();
	}

}
