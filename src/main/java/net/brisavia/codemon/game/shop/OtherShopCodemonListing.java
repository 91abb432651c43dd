/*
 * A Codemon listing owned by another user that the current user can buy asynchronously.
 */
package net.brisavia.codemon.game.shop;

import net.brisavia.codemon.api.GenericListener;

public interface OtherShopCodemonListing extends OtherShopListing, CodemonShopListing {

    void purchase(GenericListener<String> listener);

}
