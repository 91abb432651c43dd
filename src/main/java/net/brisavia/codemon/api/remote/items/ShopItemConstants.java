/*
 * Holds XML attribute keys as constants; ATTR_MODIFIER maps to the key attribute and
 * ATTR_LISTING_ID to id, so the Java names differ from the keys.
 */
package net.brisavia.codemon.api.remote.items;

public interface ShopItemConstants
{
	public static final String ATTR_LISTING_ID = "id";
	public static final String ATTR_BUYER = "buyer";
	public static final String ATTR_OWNER_ID = "ownerId";
	public static final String ATTR_OWNER = "owner";
	public static final String ATTR_STATUS = "status";
	public static final String ATTR_PRICE = "price";
	public static final String ATTR_RARITY = "rarity";
	public static final String ATTR_MODIFIER = "attribute";
}
