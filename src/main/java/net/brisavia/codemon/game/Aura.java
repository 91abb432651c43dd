/*
 * Models an inventory aura as a pair of modifier type and rarity, and derives its point value and
 * its artwork from that pair. The instance getValue delegates to the static table, so callers
 * without an Aura object can price a type and rarity directly. The three static drawable lookups
 * pick background, overlay and empty-slot images by rarity alone.
 */
package net.brisavia.codemon.game;

import net.brisavia.codemon.R;

public class Aura implements InventoryItem {

    private ModifierType mType;
    private Rarity mRarity;

    public Aura(ModifierType type, Rarity rarity) {
        mType = type;
        mRarity = rarity;
    }

    /**
     * Names must match the enum constants exactly, because valueOf throws IllegalArgumentException
     * on any other string.
     */
    public Aura(String type, String rarity) {
        mType = ModifierType.valueOf(type);
        mRarity = Rarity.valueOf(rarity);
    }

    @Override
    public ModifierType getType() {
        return mType;
    }

    @Override
    public int getValue() {
        return getValue(mType, mRarity);
    }

    @Override
    public Rarity getRarity() {
        return mRarity;
    }

    /**
     * Attribute types are worth 1 at any rarity. Element types are worth 2 for COMMON, 5 for
     * UNCOMMON and 10 for RARE. All other types give 0, 2 and 5 for those same rarities, and any
     * rarity outside these three yields 0.
     */
    public static int getValue(ModifierType value, Rarity rarity) {
        int valueInt = 2;
        if (value.isAttribute()) {
            valueInt = 1;
        } else if (value.isElement()) {
            switch (rarity) {
                case COMMON:
                    break;
                case UNCOMMON:
                    valueInt = 5;
                    break;
                case RARE:
                    valueInt = 10;
                    break;
                default:
                    valueInt = 0;
                    break;
            }
        } else {
            switch (rarity) {
                case COMMON:
                default:
                    valueInt = 0;
                    break;
                case UNCOMMON:
                    break;
                case RARE:
                    valueInt = 5;
                    break;
            }
        }
        return valueInt;
    }

    /**
     * Any rarity not matched below keeps the common image; the overlay and empty-slot lookups
     * follow the same rule.
     */
    public static int getImageDrawableResId(Rarity rarity) {
        int result = R.drawable.aura_common_bg;
        switch (rarity) {
            case COMMON:
                break;
            case UNCOMMON:
                result = R.drawable.aura_uncommon_bg;
                break;
            case RARE:
                result = R.drawable.aura_rare_bg;
                break;
        }

        return result;
    }

    public static int getImageDrawableOverlayResId(Rarity rarity) {
        int result = R.drawable.aura_common_overlay;
        switch (rarity) {
            case COMMON:
                break;
            case UNCOMMON:
                result = R.drawable.aura_uncommon_overlay;
                break;
            case RARE:
                result = R.drawable.aura_rare_overlay;
                break;
        }

        return result;
    }

    public static int getEmptyItemDrawableResId(Rarity rarity) {
        int result = R.drawable.aura_common_empty;
        switch (rarity) {
            case COMMON:
                break;
            case UNCOMMON:
                result = R.drawable.aura_uncommon_empty;
                break;
            case RARE:
                result = R.drawable.aura_rare_empty;
                break;
        }

        return result;
    }

    @Override
    public GameItemType getGameItemType() {
        return GameItemType.Aura;
    }

}
