/*
 * Ties ItemShopDao's shop sync to the spell shop table. refreshItems asks the API for the player's
 * scroll listing and, when it arrives, reconciles it against every stored spell shop row.
 * getAllSellingItems loads those rows fresh each time, because the sync consumes the list.
 * updateWithNewShopInfo does the same for a listing the caller already holds. The remaining
 * methods read rows back as SpellShopItem objects through its fromCursor.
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
import net.brisavia.codemon.game.shop.InventoryShopItem;
import net.brisavia.codemon.game.shop.ShopInventoryItem;
import net.brisavia.codemon.game.shop.SpellShopItem;
import net.brisavia.codemon.provider.shops.SpellShop;

public class SpellsShopDao extends ItemShopDao {

    /**
     * Number of spell shop rows with status "sold".
     */
    public static int getTotalSoldCount(final Context context) {
        return ItemShopDao.getTotalSoldCount(context.getContentResolver(),
                SpellShop.CONTENT_URI);
    }

    public static int getTotalSellingCount(final Context context) {
        return ItemShopDao.getTotalSellingCount(context.getContentResolver(),
                SpellShop.CONTENT_URI);
    }

    public static void refreshItems(final Context c,
            final GenericListener<List<? extends ShopInventoryItem>> listener) {

        // Runs asynchronously, and the local table changes only inside the callback. On success
        // the listener gets the server list; on failure it gets the error message.
        ApiFactory.getInstance().getMyScrollListing(
                new GenericListener<List<InventoryShopItem>>() {

                    @Override
                    public void onOperationCompleted(List<InventoryShopItem> i) {
                        // The local rows are loaded here, when the response is handled, so the
                        // sync compares against the table as it stands at that moment.
                        ItemShopDao.onItemListingRetrieved(
                                c.getContentResolver(), SpellShop.CONTENT_URI, i,
                                getAllSellingItems(c), listener);
                    }

                    @Override
                    public void onError(String message) {
                        if (listener != null) {
                            listener.onError(message);
                        }
                    }
                });
    }

    public static void updateWithNewShopInfo(final Context c,
            List<InventoryShopItem> result) {
        // Passes no listener, so nobody is notified when the sync finishes.
        ItemShopDao.onItemListingRetrieved(c.getContentResolver(),
                SpellShop.CONTENT_URI, result, getAllSellingItems(c), null);
    }

    /**
     * Returns the first row with this listing id, or null when there is none.
     */
    public static SpellShopItem getShopItem(final Context context,
            String listingId) {
        Cursor shopItemCursor = context.getContentResolver().query(
                SpellShop.CONTENT_URI, null, "listingId = ?",
                new String[] { listingId }, null);
        SpellShopItem returnItem = null;
        if (shopItemCursor.moveToFirst()) {
            returnItem = SpellShopItem.fromCursor(shopItemCursor);
        }

        shopItemCursor.close();
        return returnItem;
    }

    /**
     * The query has no selection, so it returns rows of any status, sold ones included. The sync
     * relies on that full set to delete listings the server no longer reports.
     */
    public static List<SpellShopItem> getAllSellingItems(
            final Context context) {
        Cursor shopItemCursor = context.getContentResolver().query(
                SpellShop.CONTENT_URI, null, null, null, null);
        List<SpellShopItem> returnList = new ArrayList<SpellShopItem>();
        while (shopItemCursor.moveToNext()) {
            returnList.add(SpellShopItem.fromCursor(shopItemCursor));
        }

        shopItemCursor.close();
        return returnList;
    }

    /**
     * Returns rows of any status for the attribute and rarity pair, in the order the provider
     * gives them.
     */
    public static List<SpellShopItem> getSellingItems(final Context context,
            final ModifierType type, final Rarity rarity) {
        Cursor shopItemCursor = context.getContentResolver().query(
                SpellShop.CONTENT_URI,
                null,
                "attribute = ? AND rarity = ?",
                new String[] { type.toString(), rarity.toString() }, null);
        List<SpellShopItem> returnList = new ArrayList<SpellShopItem>();
        while (shopItemCursor.moveToNext()) {
            returnList.add(SpellShopItem.fromCursor(shopItemCursor));
        }

        shopItemCursor.close();
        return returnList;
    }
}
