/*
 * Wraps a listing from another player's shop around a full RemoteCodemon built from the same
 * element, with codemonId used as the codemon's global id. The owner getters delegate to that
 * codemon, whose constructor set owner and ownerId from the element. purchase sends the listing to
 * the API singleton's buyCodemon, whose listener receives a String.
 */
package net.brisavia.codemon.api.remote.items;

import android.content.Context;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.game.GameItemType;
import net.brisavia.codemon.game.shop.CodemonShopListingImpl;
import net.brisavia.codemon.game.shop.OtherShopCodemonListing;

import org.xml.sax.Attributes;

public class RemoteCodemonOtherShopItem extends CodemonShopListingImpl implements OtherShopCodemonListing {
	private static final long serialVersionUID = 1L;
	static final String ATTR_BUYER = "buyer";
	static final String ATTR_LISTING_ID = "id";	

	public RemoteCodemonOtherShopItem(Context c, Attributes attr) {
		super(c);
		setCodemon(new RemoteCodemon(c, attr, "codemonId"));
		mListingId = attr.getValue(ATTR_LISTING_ID);
		mBuyer = attr.getValue(ATTR_BUYER);
		mListingStatus = attr.getValue("status");		
		
		try {
			// Unlike the codemon fields, a missing or non-integer listingPrice does not abort the
			// parse; it becomes 0.
			mPrice = Integer.valueOf(attr.getValue("listingPrice"));
		} catch (Exception e) {
			mPrice = 0;
		}
	}

	@Override
	public String getOwner() {
		return getCodemon().getOwner();
	}

	@Override
	public long getOwnerId() {
		return getCodemon().getOwnerId();
	}	
	
	@Override
	public void purchase(GenericListener<String> listener) {
		ApiFactory.getInstance().buyCodemon(this, listener);
	}

	@Override
	public GameItemType getGameItemType() {
		return GameItemType.Codemon;
	}
}
