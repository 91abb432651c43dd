/*
 * Reads the player's aura shop listings from the local AuraShop table and refreshes them from the
 * server. refreshItems requests the listing asynchronously. On success it passes the server list,
 * together with the current local rows, to ItemShopDao.onItemListingRetrieved, which takes the
 * caller's listener. updateWithNewShopInfo runs the same merge for a list the caller already has,
 * with no listener. The remaining methods turn cursor rows into AuraShopItem objects.
 */
package net.brisavia.codemon.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.game.shop.AuraShopItem;
import net.brisavia.codemon.game.shop.InventoryShopItem;
import net.brisavia.codemon.game.shop.ShopInventoryItem;
import net.brisavia.codemon.provider.shops.AuraShop;

public class AurasShopDao extends ItemShopDao {

	public static int getTotalSoldCount(Context context) {
		return getTotalSoldCount(context.getContentResolver(), AuraShop.CONTENT_URI);
	}

	public static int getTotalSellingCount(Context context) {
		return getTotalSellingCount(context.getContentResolver(), AuraShop.CONTENT_URI);
	}

	public static void refreshItems(final Context c, final GenericListener<List<? extends ShopInventoryItem>> listener) {
		ApiFactory.getInstance().getMyBlessingsListing(new GenericListener<List<InventoryShopItem>>() {
			@Override
			public void onOperationCompleted(List<InventoryShopItem> result) {
				// getAllSellingItems is evaluated inside the callback, so the merge compares the
				// server answer with the local rows as they are when that answer arrives.
				onItemListingRetrieved(c.getContentResolver(), AuraShop.CONTENT_URI, result, getAllSellingItems(c),
						listener);
			};

			@Override
			public void onError(String error) {
				// A null listener is allowed; the error is then dropped.
				if (listener != null) {
					listener.onError(error);
				}
			}
		});
	}

	public static void updateWithNewShopInfo(Context c, List<InventoryShopItem> result) {
		// Same merge as a successful refresh, but with a null listener, so no caller is notified.
		onItemListingRetrieved(c.getContentResolver(), AuraShop.CONTENT_URI, result, getAllSellingItems(c), null);
	}

	public static AuraShopItem getShopItem(Context context, String listingId) {
		String whereClause = "listingId = ?";
		String[] selectionArgs = { listingId };
		Cursor shopItemCursor = context.getContentResolver().query(AuraShop.CONTENT_URI, null, whereClause,
				selectionArgs, null);

		AuraShopItem returnItem = null;
		// Only the first matching row is read; with no match the method returns null.
		if (shopItemCursor.moveToFirst()) {
			returnItem = AuraShopItem.fromCursor(shopItemCursor);
		}
		shopItemCursor.close();

		return returnItem;
	}

	public static List<AuraShopItem> getAllSellingItems(Context context) {
		// No selection, so every row in the aura shop table is returned; an empty table gives an
		// empty list.
		Cursor shopItemCursor = context.getContentResolver().query(AuraShop.CONTENT_URI, null, null, null, null);

		List<AuraShopItem> returnList = new ArrayList<AuraShopItem>();
		while (shopItemCursor.moveToNext()) {
			returnList.add(AuraShopItem.fromCursor(shopItemCursor));
		}
		shopItemCursor.close();

		return returnList;
	}

	public static List<AuraShopItem> getSellingItems(Context context, ModifierType type, Rarity rarity) {
		// Matches on the enums' toString values, the same form used when filtering the aura rack
		// tables.
		String whereClause = "attribute = ? AND rarity = ?";
		String[] selectionArgs = { type.toString(), rarity.toString() };

		Cursor shopItemCursor = context.getContentResolver().query(AuraShop.CONTENT_URI, null, whereClause,
				selectionArgs, null);

		List<AuraShopItem> returnList = new ArrayList<AuraShopItem>();
		while (shopItemCursor.moveToNext()) {
			returnList.add(AuraShopItem.fromCursor(shopItemCursor));
		}
		shopItemCursor.close();

		return returnList;
	}

}
