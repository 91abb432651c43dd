/*
 * Shop item for a spell. It reuses the inventory listing behaviour of InventoryShopItem, reports
 * its game item type as Spell, and computes its value with Spell.getValue from its stored modifier
 * type and rarity.
 */
package net.brisavia.codemon.game.shop;

import android.database.Cursor;

import net.brisavia.codemon.game.GameItemType;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.game.Spell;

public class SpellShopItem extends InventoryShopItem {

    private static final long serialVersionUID = 1L;

    /**
     * Builds the item from a listing row, which must have the columns the parent constructors
     * read.
     */
    public static SpellShopItem fromCursor(Cursor shopItemCursor) {
        return new SpellShopItem(shopItemCursor);
    }

    private SpellShopItem(Cursor cursor) {
        super(cursor);
    }

    public SpellShopItem(Rarity rarity, ModifierType type) {
        super(rarity, type);
    }

    @Override
    public int getValue() {
        return Spell.getValue(getType(), getRarity());
    }

    @Override
    public GameItemType getGameItemType() {
        return GameItemType.Spell;
    }

}
