/*
 * Describes one side of a battle: its elements, absorption factor, owner, level, optional scroll
 * type, life values and a special code. The special code encodes the epic and arcane flags. The
 * code can be taken from a live Codemon or read from XML attributes, and toXml writes those same
 * attributes back. When life data is absent, both life fields hold -1 until one of the
 * completeTotalLifeIfMissing methods fills them. The special code also decides whether the arcane
 * or the normal race image and name are used.
 */
package net.brisavia.codemon.game.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.Serializable;

import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.util.CodemonUtils;

import org.xml.sax.Attributes;

public class CodemonInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mPrimary;
	private int mSecondary;
	private int mAbsortion;
	private String mOwner;
	private int mLevel;
	private ModifierType mScrollType;
	private int mInitialLife;
	private int mTotalLife;
	private boolean mIsEpic;
	/**
	 * Encodes the flags: an odd value means epic and a value above 1 means arcane. For example, 3
	 * is both, 2 is arcane only and 1 is epic only.
	 */
	private int mSpecial;
	private boolean mIsArcane;
	
	
	/**
	 * The special value is derived from the epic flag, the only flag that comes from the codemon.
	 */
	public CodemonInfo(Codemon codemon, int absortionFactor) {
		// Arcane is never set on this path, and mSpecial is 1 or 0 from the epic flag alone.
		mPrimary = codemon.getElementPrimary();
		mSecondary = codemon.getElementSecondary();
		mAbsortion = absortionFactor;
		mOwner = codemon.getOwner();
		mLevel = codemon.getLevel();
		mScrollType = codemon.getScrollType();
		mInitialLife =  codemon.getCurrentLife();
		mTotalLife = codemon.getMaxLife();
		mIsEpic  = codemon.isEpic();
		mSpecial = mIsEpic ? 1 : 0;
	}
	
	public CodemonInfo(Attributes attributes) {
		// primary, secondary, absortion and level are required, because a missing value makes
		// Integer.parseInt throw out of the constructor.
		mPrimary = Integer.parseInt(attributes.getValue("primary"));
		mSecondary = Integer.parseInt(attributes.getValue("secondary"));
		mAbsortion = Integer.parseInt(attributes.getValue("absortion"));
		mOwner = attributes.getValue("owner");
		mLevel = Integer.parseInt(attributes.getValue("level"));
		String scrollType = attributes.getValue("scrollType");
		if (scrollType != null)
			mScrollType = ModifierType.valueOf(scrollType);
		else
			mScrollType = null;
		// A failure on any of the three values resets all of them. So a parsed initialLife is also
		// set back to -1 when totalLife or special is missing.
		try {
			mInitialLife = Integer.parseInt(attributes.getValue("initialLife"));
			mTotalLife = Integer.parseInt(attributes.getValue("totalLife"));
			mSpecial = Integer.parseInt(attributes.getValue("special"));
			mIsEpic = mSpecial % 2 == 1;
			mIsArcane = mSpecial > 1;
		} catch (Exception e) {
			// values missing, life is completed later on
			mTotalLife = -1;
			mInitialLife = -1;
			mSpecial = 0;
			mIsEpic = false;
			mIsArcane = false;
		}
	}

	/**
	 * The owner is HTML-encoded and left out when null. The -1 life values are written as they
	 * are, so a reloaded entry still counts as missing and is completed again.
	 */
	public String toXml(String tag) {
		String tags = tag 
							+ " primary=\"" + mPrimary + "\""
							+ " secondary=\"" + mSecondary + "\""
							+ " absortion=\"" + mAbsortion + "\""
							+ " level=\"" + mLevel + "\""		
							+ (mOwner != null ? " owner=\"" + TextUtils.htmlEncode(mOwner) + "\"" : "")
							+ "  initialLife=\"" + mInitialLife + "\""
							+ " totalLife=\"" + mTotalLife + "\""
							+ "  special=\"" + mSpecial + "\""
							;
		if (mScrollType != null)
			tags += " scrollType=\"" + mScrollType.toString() + "\"";
		return "<" + tags + " />";

	}
	
	public Bitmap getImageBitmap() {
		return mIsArcane ? CodemonUtils.getArcaneRaceImage(mPrimary, mSecondary, mIsEpic) : 
						CodemonUtils.getRaceImage(mPrimary, mSecondary, mIsEpic);
	}
	
	public String getRaceName(Context c) {
		return mIsArcane ? CodemonUtils.getArcaneRaceName(c, mPrimary, mSecondary) :
			CodemonUtils.getRaceName(c, mPrimary, mSecondary);
	}
	
	public int getPrimary() {
		return mPrimary;
	}
	public int getSecondary() {
		return mSecondary;
	}
	public int getAbsortion() {
		return mAbsortion;
	}
	public String getOwner() {
		return  mOwner;
	}
	public int getLevel() {
		return mLevel;
	}	
	public boolean hasScroll() {
		return mScrollType != null;
	}
	
	public ModifierType getScrollType() {
		return mScrollType;
	}
	

	public void setOwner(String owner) {
		mOwner = owner;
		
	}

	/**
	 * When life is not stored, derive it from the damage taken in the turns.
	 * The winner gets one extra point, and total life is at least twice the level.
	 */
	public void completeTotalLifeIfMissing(int position, BattleInfo battleInfo) {
		// Example: a winner at level 10 that took 15 damage gets 16, then the floor of 20 applies,
		// and initial life becomes 20 as well. A loser at level 10 that took 12 damage keeps 12 as
		// initial life with a total of 20.
		if (mTotalLife == -1) {
			mInitialLife = battleInfo.getDamage(position);
			mTotalLife = mInitialLife;
			if (battleInfo.getWinner() == position)
				mTotalLife ++;
			
			if (mTotalLife < mLevel*2)
				mTotalLife = mLevel*2;
			if (battleInfo.getWinner() == position)
				mInitialLife = mTotalLife;
		}
	}

	public int getMaxLife() {
		return mTotalLife;
	}

	public int getInitialLife() {
		return mInitialLife;
	}

	public void completeTotalLifeIfMissing(Codemon codemon) {
		// The epic flag is always overwritten from the codemon. mSpecial is not updated, so
		// getSpecial, isArcane and toXml keep the earlier code.
		if (mTotalLife == -1) {
			mTotalLife = codemon.getMaxLife();
			mInitialLife =  codemon.getCurrentLife();
		}			
		mIsEpic = codemon.isEpic();
	}

	public boolean isEpic() {
		return mIsEpic;
	}

	public int getSpecial() {
		return mSpecial;
	}
	
	public boolean isArcane() {
		// Reads mSpecial directly rather than mIsArcane. The two agree after either constructor.
		return mSpecial > 1;
	}

	public boolean isPure() {
		return mPrimary == mSecondary;
	}

}
