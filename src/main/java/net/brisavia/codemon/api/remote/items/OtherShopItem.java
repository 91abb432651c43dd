/*
 * Base for aura and spell listings in another player's shop, filled from an XML element's
 * attributes. Rarity and attribute go to the InventoryShopItem constructor through Enum.valueOf;
 * price, listing id, status and buyer are copied afterwards. purchase hands the whole listing to
 * the API singleton's buy call.
 */
package net.brisavia.codemon.api.remote.items;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.game.shop.InventoryShopItem;
import net.brisavia.codemon.game.shop.OtherShopInventoryListing;

import org.xml.sax.Attributes;

public abstract class OtherShopItem extends InventoryShopItem implements
		OtherShopInventoryListing, ShopItemConstants {
	private static final long serialVersionUID = 1L;
	private String mOwner;
	private long mOwnerId;
	
	protected OtherShopItem(Attributes attributes) {
		super(Rarity.valueOf(attributes.getValue("rarity")), ModifierType.valueOf(attributes.getValue("attribute")));
		mOwner = attributes.getValue("owner");
		/* 
		 * listings without an owner attribute are our own, so the
		 * logged-in user is taken as the owner
		 */
		if (mOwner != null) {
			// ownerId is read only when owner is present, and Long.parseLong throws if ownerId is
			// then missing.
			mOwnerId = Long.parseLong(attributes.getValue("ownerId"));	
		} else {
			LoggedInUser user = ApiFactory.getInstance().getLoggedInUser();
			mOwner = user.getUsername();
			mOwnerId = user.getUserId();
		}
		// parseInt accepts only a plain integer, so a price such as 12.5 throws
		// NumberFormatException.
		mPrice = Integer.parseInt(attributes.getValue("price"));
		mListingId = attributes.getValue("id");
		mListingStatus = attributes.getValue("status");
		mBuyer = attributes.getValue("buyer");
	}


	@Override
	public void purchase(GenericListener<Void> listener) {
		ApiFactory.getInstance().buy(this, listener);
	}
	
	@Override
	public String getOwner() {
		return mOwner;
	}
	
	@Override
	public long getOwnerId() {
		return mOwnerId;
	}
}
