/*
 * Holds one potion type and its count, parsed from an XML element. type must be the exact name of
 * a PotionType constant and amount must be a plain integer, or the constructor throws.
 */
package net.brisavia.codemon.api.remote.items;

import net.brisavia.codemon.game.PotionType;

import org.xml.sax.Attributes;

public class PotionRackInfo {
	private PotionType mPotionType;
	private int mAmount;
	
	private static final String POTION_TYPE_ATT = "type";
	private static final String AMOUNT_ATT = "amount";

	public PotionRackInfo(Attributes attributes) {
		mPotionType = PotionType.valueOf(attributes.getValue(POTION_TYPE_ATT));
		mAmount = Integer.parseInt(attributes.getValue(AMOUNT_ATT));
	}
	
	public PotionType getPotionType() {
		return mPotionType;
	}
	
	public int getAmount() {
		return mAmount;
	}
	
}
