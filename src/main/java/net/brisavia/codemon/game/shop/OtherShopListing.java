/*
 * A listing owned by another user, giving the owner's name and id and the kind of item listed.
 */
package net.brisavia.codemon.game.shop;

import net.brisavia.codemon.game.GameItemType;

public interface OtherShopListing extends BaseListingItem {

    String getOwner();
    
    long getOwnerId();

    GameItemType getGameItemType();
}
