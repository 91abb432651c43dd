/*
 * Spell inventory item: a ModifierType and a Rarity whose value comes from the static getValue
 * table, which callers can also use without an instance.
 */
package net.brisavia.codemon.game;

import net.brisavia.codemon.R;

public class Spell implements InventoryItem {

    private ModifierType mType;
    private Rarity mRarity;

    /**
     * Both strings must be exact constant names; valueOf throws IllegalArgumentException
     * otherwise.
     */
    public Spell(String type, String rarity) {
        mType = ModifierType.valueOf(type);
        mRarity = Rarity.valueOf(rarity);
    }

    public Spell(ModifierType type, Rarity rarity) {
        mType = type;
        mRarity = rarity;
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
     * POW, THG and DEX give 2 at any rarity; elements give 5, 10 or 20 by rarity; ATTACK and
     * DEFENSE give 0, 5 or 10. Example: DEFENSE with RARE is neither attribute nor element, so the
     * second switch returns 10.
     */
    public static int getValue(ModifierType type, Rarity rarity) {
        if (type.isAttribute()) {
            return 2;
        } else {
            if (type.isElement()) {
                switch (rarity) {
                    case COMMON:
                        return 5;
                    case UNCOMMON:
                        return 10;
                    case RARE:
                        return 20;
                }
            }
            // Reached only by ATTACK and DEFENSE, because the element switch returns for every
            // rarity.
            switch (rarity) {
                case COMMON:
                    return 0;
                case UNCOMMON:
                    return 5;
                case RARE:
                    return 10;
            }
        }
        return 0;
    }

    /**
     * Picks the scroll overlay matching the rarity, common by default.
     */
    public static int getImageDrawableOverlayResId(Rarity rarity) {
        int res = R.drawable.scroll_common_overlay;
        switch (rarity) {
            case COMMON:
                res = R.drawable.scroll_common_overlay;
                break;
            case UNCOMMON:
                res = R.drawable.scroll_uncommon_overlay;
                break;
            case RARE:
                res = R.drawable.scroll_rare_overlay;
                break;
        }
        return res;
    }

    @Override
    public GameItemType getGameItemType() {
        return GameItemType.Spell;
    }
}
