/*
 * Fills a listing of the player's own codemon directly into the listing's fields instead of
 * building a codemon. The element carries the codemon id in codemonId and the listing id in
 * listingId.
 */
package net.brisavia.codemon.api.remote.items;

import android.content.Context;

import net.brisavia.codemon.game.shop.CodemonShopListingImpl;

import org.xml.sax.Attributes;

public class RemoteCodemonMyShopItem extends CodemonShopListingImpl {
	private static final long serialVersionUID = 1L;
	static final String ATTR_BUYER = "buyer";
	static final String ATTR_LISTING_ID = "listingId";
	
	public RemoteCodemonMyShopItem(Context c, Attributes attr) {
		super(c);
		mPrimary = Integer.valueOf(attr.getValue("element_primary"));
		mSecondary = Integer.valueOf(attr.getValue("element_secondary"));
		mSpecial = Integer.valueOf(attr.getValue("special"));
		// An odd special value means epic, as in BaseRemoteCodemon.
		mEpic = mSpecial % 2 == 1;
		mLevel = (Integer.valueOf(attr.getValue("current_level")));
		mCodemonId = (Long.valueOf(attr.getValue("codemonId")));

		mListingId = attr.getValue(ATTR_LISTING_ID);
		mListingStatus = attr.getValue("status");		
		
		try {
			// A missing or non-integer listingPrice becomes 0 instead of failing.
			mPrice = Integer.valueOf(attr.getValue("listingPrice"));
		} catch (Exception e) {
			mPrice = 0;
		}
		mBuyer = attr.getValue(ATTR_BUYER);
	}

}
