/*
 * Immutable record of one modifier type and rarity, with a held count and a count offered for
 * sale.
 */
package net.brisavia.codemon.game;

public class RackInfo {

	private ModifierType mType;
	private Rarity mRarity;
	private int mAmount;
	private int mSellingAmount;

	public RackInfo(ModifierType type, Rarity rarity, int amount, int sellingAmount) {
		mType = type;
		mRarity = rarity;
		mAmount = amount;
		mSellingAmount = sellingAmount;
	}

	public ModifierType getType() {
		return mType;
	}

	public Rarity getRarity() {
		return mRarity;
	}

	/**
	 * Returns the amount given as the constructor's third argument.
	 */
	public int getCount() {
		return mAmount;
	}

    public int getSellingCount() {
        return mSellingAmount;
    }
}
