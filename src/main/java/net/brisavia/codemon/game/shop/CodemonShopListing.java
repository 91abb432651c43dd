/*
 * A listing of a Codemon that combines display methods, price and listing id accessors, and
 * serializability with access to the listed Codemon itself.
 */
package net.brisavia.codemon.game.shop;

import java.io.Serializable;

import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.CodemonDisplayMethods;

public interface CodemonShopListing extends CodemonDisplayMethods, BaseListingItem, Serializable {

    Codemon getCodemon();

}
