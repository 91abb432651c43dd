/*
 * Shop item for an aura. It reuses the inventory listing behaviour of InventoryShopItem, reports
 * its game item type as Aura, and computes its value with Aura.getValue from its stored modifier
 * type and rarity.
 */
package net.brisavia.codemon.game.shop;

import android.database.Cursor;

import net.brisavia.codemon.game.Aura;
import net.brisavia.codemon.game.GameItemType;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;

public class AuraShopItem extends InventoryShopItem {

    private static final long serialVersionUID = 1L;

    /**
     * Builds the item from a listing row, which must have the columns the parent constructors
     * read.
     */
    public static AuraShopItem fromCursor(Cursor shopItemCursor) {
        return new AuraShopItem(shopItemCursor);
    }

    private AuraShopItem(Cursor cursor) {
        super(cursor);
    }

    public AuraShopItem(Rarity rarity, ModifierType modifier) {
        super(rarity, modifier);
    }

    @Override
    public int getValue() {
        return Aura.getValue(getType(), getRarity());
    }

    @Override
    public GameItemType getGameItemType() {
        return GameItemType.Aura;
    }
}
