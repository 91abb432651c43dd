/*
 * Defines the potions: three Healing tiers and five DrinkMe tiers. Per-constant switches map each
 * one to full and empty images, name and detail strings, a price and an effect value. Healing
 * values are fixed while DrinkMe values are drawn at random within a tier range, and isHealing
 * separates the two groups.
 */
package net.brisavia.codemon.game;

import java.util.Random;

import net.brisavia.codemon.R;

public enum PotionType {
	Healing1,
	Healing2,
	Healing3,
	DrinkMe0,
	DrinkMe1,
	DrinkMe2,
	DrinkMe3,
    DrinkMe4,
	;

    /**
     * Healing prices rise in fixed steps: 100, 250, 400.
     */
    private static final int PRICE_HEALING_1 = 100;
    private static final int PRICE_HEALING_2 = 250;
    private static final int PRICE_HEALING_3 = 400;

    /**
     * DrinkMe prices double per tier: 1000, 2000, 4000, 8000, 16000.
     */
    private static final int PRICE_DRINKME_0 = 1000;
    private static final int PRICE_DRINKME_1 = PRICE_DRINKME_0 * 2;
    private static final int PRICE_DRINKME_2 = PRICE_DRINKME_0 * 4;
    private static final int PRICE_DRINKME_3 = PRICE_DRINKME_0 * 8;
    private static final int PRICE_DRINKME_4 = PRICE_DRINKME_0 * 16;

    /**
     * Lower bound of each DrinkMe roll; each tier roughly doubles the one before.
     */
    private static final int MIN_XP_DRINKME_0 = 115;
    private static final int MIN_XP_DRINKME_1 = 225;
    private static final int MIN_XP_DRINKME_2 = 450;
    private static final int MIN_XP_DRINKME_3 = 900;
    private static final int MIN_XP_DRINKME_4 = 1800;

    /**
     * Width of the random span added to the minimum; nextInt excludes its bound, so DrinkMe0
     * yields 115 to 134 and DrinkMe4 yields 1800 to 2199.
     */
    private static final int RANGE_XP_DRINKME_0 = 20;
    private static final int RANGE_XP_DRINKME_1 = 50;
    private static final int RANGE_XP_DRINKME_2 = 100;
    private static final int RANGE_XP_DRINKME_3 = 200;
    private static final int RANGE_XP_DRINKME_4 = 400;


	/**
	 * Every constant has a case, so the initial healing image is only a fallback.
	 */
	public int getImageResId() {
		int res = R.drawable.potion_health_01;
		switch (this) {
			case Healing1:
				res = R.drawable.potion_health_01;
				break;
			case Healing2:
				res = R.drawable.potion_health_02;
				break;
			case Healing3:
				res = R.drawable.potion_health_03;
				break;
			case DrinkMe0:
				res = R.drawable.potion_drink_me_0;
				break;
			case DrinkMe1:
				res = R.drawable.potion_drink_me_1;
				break;
			case DrinkMe2:
				res = R.drawable.potion_drink_me_2;
				break;
			case DrinkMe3:
				res = R.drawable.potion_drink_me_3;
				break;
            case DrinkMe4:
                res = R.drawable.potion_drink_me_4;
                break;
		}
		return res;
	}

	/**
	 * Only DrinkMe tiers have cases, so all three Healing tiers share the initial empty image.
	 */
	public int getEmptyImageResId() {
		int res = R.drawable.potion_health_empty;
		switch (this) {
			case DrinkMe0:
				res = R.drawable.potion_drink_me_0_empty;
				break;
			case DrinkMe1:
				res = R.drawable.potion_drink_me_1_empty;
				break;
			case DrinkMe2:
				res = R.drawable.potion_drink_me_2_empty;
				break;
			case DrinkMe3:
				res = R.drawable.potion_drink_me_3_empty;
				break;
            case DrinkMe4:
                res = R.drawable.potion_drink_me_4_empty;
                break;
		}
		return res;
	}

	/**
	 * Display name per constant; app_name is used only for a constant without a case.
	 */
	public int getStringResId() {
		int res;
		switch (this) {
			case Healing1:
				res = R.string.potionHealing1;
				break;
			case Healing2:
				res = R.string.potionHealing2;
				break;
			case Healing3:
				res = R.string.potionHealing3;
				break;
			case DrinkMe0:
				res = R.string.potionXp0;
				break;
			case DrinkMe1:
				res = R.string.potionXp1;
				break;
			case DrinkMe2:
				res = R.string.potionXp2;
				break;
			case DrinkMe3:
				res = R.string.potionXp3;
				break;
            case DrinkMe4:
                res = R.string.potionXp4;
                break;
			default:
				res = R.string.app_name;
				break;
		}
		return res;
	}

    /**
     * Detail text per constant, laid out like getStringResId with the same app_name default.
     */
    public int getStringDescResId() {
        int res;
        switch (this) {
            case Healing1:
                res = R.string.potionHealing1detail;
                break;
            case Healing2:
                res = R.string.potionHealing2detail;
                break;
            case Healing3:
                res = R.string.potionHealing3detail;
                break;
            case DrinkMe0:
                res = R.string.potionXp0detail;
                break;
            case DrinkMe1:
                res = R.string.potionXp1detail;
                break;
            case DrinkMe2:
                res = R.string.potionXp2detail;
                break;
            case DrinkMe3:
                res = R.string.potionXp3detail;
                break;
            case DrinkMe4:
                res = R.string.potionXp4detail;
                break;
            default:
                res = R.string.app_name;
                break;
        }
        return res;
    }

    /**
     * Price from the constants above, or 0 for a constant without a case.
     */
    public int getPrice() {
        int price;
        switch (this) {
            case Healing1:
                price = PRICE_HEALING_1;
                break;
            case Healing2:
                price = PRICE_HEALING_2;
                break;
            case Healing3:
                price = PRICE_HEALING_3;
                break;
            case DrinkMe0:
                price = PRICE_DRINKME_0;
                break;
            case DrinkMe1:
                price = PRICE_DRINKME_1;
                break;
            case DrinkMe2:
                price = PRICE_DRINKME_2;
                break;
            case DrinkMe3:
                price = PRICE_DRINKME_3;
                break;
            case DrinkMe4:
                price = PRICE_DRINKME_4;
                break;
            default:
                price = 0;
        }
        return price;
    }

    public boolean isHealing() {
        switch (this) {
            case Healing1:
            case Healing2:
            case Healing3:
                return true;
        }
        return false;
    }

    /**
     * Healing tiers return a fixed 30, 90 or 150; DrinkMe tiers return MIN plus nextInt(RANGE), so
     * two calls on the same constant usually differ and a caller must keep the value it applies.
     * Example: DrinkMe2 gives 450 plus 0 to 99, so 450 to 549.
     */
    public int getValue() {
        int result;
        // A new Random is created on each call.
        Random randomThingy = new Random();

        switch (this) {
            case Healing1:
                result = 30;
                break;
            case Healing2:
                result = 90;
                break;
            case Healing3:
                result = 150;
                break;
            case DrinkMe0:
                result = MIN_XP_DRINKME_0 + randomThingy.nextInt(RANGE_XP_DRINKME_0);
                break;
            case DrinkMe1:
                result = MIN_XP_DRINKME_1 + randomThingy.nextInt(RANGE_XP_DRINKME_1);
                break;
            case DrinkMe2:
                result = MIN_XP_DRINKME_2 + randomThingy.nextInt(RANGE_XP_DRINKME_2);
                break;
            case DrinkMe3:
                result = MIN_XP_DRINKME_3 + randomThingy.nextInt(RANGE_XP_DRINKME_3);
                break;
            case DrinkMe4:
                result = MIN_XP_DRINKME_4 + randomThingy.nextInt(RANGE_XP_DRINKME_4);
                break;
            default:
                result = 0;
        }
        return result;
    }
}
