/*
 * An inventory item that can be put on sale and then handled as one of the user's own listings.
 */
package net.brisavia.codemon.game.shop;

import net.brisavia.codemon.game.InventoryItem;

public interface ShopInventoryItem extends InventoryItem, SellableGameItem, MyShopListingItem {
}
