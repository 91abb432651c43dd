/*
 * Column names shared by items that can be listed for sale; implementing types inherit them
 * alongside _ID and _COUNT from BaseColumns.
 */
package net.brisavia.codemon.provider;

import android.provider.BaseColumns;

public interface SellableItem extends BaseColumns {
	public static final String LISTED               = "listed";
	public static final String SOLD                 = "sold";
	public static final String LISTING_STATUS       = "listingStatus";
	public static final String LISTING_ID           = "listing_id";
	public static final String LISTING_PRICE        = "listingPrice";
	public static final String LISTING_BUYER        = "listingBuyer";
}
