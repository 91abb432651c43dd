/*
 * Adds rarity and attribute column names to ShopTable's listing columns.
 */
package net.brisavia.codemon.provider.shops;

public interface InventoryShopTable extends ShopTable {

   String RARITY = "rarity";
   String ATTRIBUTE = "attribute";
}
