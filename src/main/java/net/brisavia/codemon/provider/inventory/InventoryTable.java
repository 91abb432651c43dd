/*
 * Column names rarity and attribute, added to those of SellableItem.
 */
package net.brisavia.codemon.provider.inventory;

import net.brisavia.codemon.provider.SellableItem;

public interface InventoryTable extends SellableItem {

   String RARITY = "rarity";
   String ATTRIBUTE = "attribute";
}
