/*
 * Game item that also carries a modifier type, numeric value and rarity.
 */
package net.brisavia.codemon.game;

public interface InventoryItem extends GameItem {

    ModifierType getType();
    int getValue();
    Rarity getRarity();

}
