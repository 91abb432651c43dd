/*
 * An inventory item listed by another user, with a purchase whose outcome is reported to a
 * listener.
 */
package net.brisavia.codemon.game.shop;

import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.game.InventoryItem;

public interface OtherShopInventoryListing extends OtherShopListing, InventoryItem {

    public void purchase(GenericListener<Void> listener);

}
