/*
 * Keeps a local shop table, addressed by a content URI the caller passes in, in step with a
 * listing fetched from the server. onItemListingRetrieved walks the server items and uses
 * removeFromLocalList to choose between updateItem and insertItem. It then deletes whatever is
 * still left in the local list, so that list must hold the currently stored rows, and the call
 * consumes it. The counts filter on the status column, which the sync writes as either "listed" or
 * "sold".
 */
package net.brisavia.codemon.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.game.shop.ShopInventoryItem;

public class ItemShopDao {
    /**
     * Selection shared by update and delete; the listing id is bound as its only argument.
     */
    private static final String QUERY_BY_LISTING_ID = "listingId = ?";
    private static final String QUERY_SELLING_ITEMS = "status = 'listed'";
    private static final String QUERY_SOLD_ITEMS = "status = 'sold'";

    /**
     * Counts the rows whose status is "sold" by fetching all of them and taking the cursor size.
     */
    protected static int getTotalSoldCount(ContentResolver contentResolver,
            Uri contentUri) {
        Cursor cursor = contentResolver.query(contentUri, null,
                ItemShopDao.QUERY_SOLD_ITEMS, null, null);
        int value = cursor.getCount();
        cursor.close();
        return value;
    }

    protected static int getTotalSellingCount(ContentResolver contentResolver,
            Uri contentUri) {
        Cursor cursor = contentResolver.query(contentUri, null,
                ItemShopDao.QUERY_SELLING_ITEMS, null, null);
        int value = cursor.getCount();
        cursor.close();
        return value;
    }

    /**
     * Rewrites only price, status and buyer; attribute and rarity keep the values written at
     * insert time.
     */
    protected static void updateItem(ContentResolver cr, Uri contentUri,
            String listingId, int price, String status, String buyer) {
        ContentValues values = new ContentValues();
        values.put("listingPrice", Integer.valueOf(price));
        values.put("status", status);
        values.put("buyerName", buyer);
        cr.update(contentUri, values, QUERY_BY_LISTING_ID,
                new String[] { listingId });
    }

    protected static void insertItem(ContentResolver cr, Uri contentUri,
            String listingId, int price, String status, String buyer,
            ModifierType type, Rarity rarity) {
        ContentValues values = new ContentValues();
        values.put("listingId", listingId);
        values.put("attribute", type.toString());
        values.put("rarity", rarity.toString());
        values.put("listingPrice", Integer.valueOf(price));
        values.put("status", status);
        values.put("buyerName", buyer);
        cr.insert(contentUri, values);
    }

    protected static void onItemListingRetrieved(ContentResolver cr,
            Uri contentUri, List<? extends ShopInventoryItem> items,
            List<? extends ShopInventoryItem> localList,
            final GenericListener<List<? extends ShopInventoryItem>> listener) {
        ShopInventoryItem item = null;
        String listingId = null;
        int price = 0;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            listingId = item.getListingId();
            price = item.getPrice();
            // Removing a match from localList marks that row as kept. For example, local ids A, B,
            // C and server ids B, D update B, insert D, and leave A and C in localList for
            // deletion below.
            if (removeFromLocalList(localList, listingId)) {
                // The item is present, so we update it
                updateItem(cr, contentUri, listingId, price,
                        item.isSold() ? "sold" : "listed",
                        item.getBuyer());
            } else {
                insertItem(cr, contentUri, listingId, price,
                        item.isSold() ? "sold" : "listed",
                        item.getBuyer(), item.getType(), item.getRarity());
            }
        }

        // Remove items from local db that are no longer present
        for (int j = 0; j < localList.size(); j++) {
            // Whatever remains in localList was absent from the server listing.
            deleteByListingId(cr, contentUri, localList.get(j).getListingId());
        }

        if (listener != null) {
            // The listener receives the server list, not the stored rows.
            listener.onOperationCompleted(items);
        }
    }

    /**
     * Removes only the first entry with a matching listing id, then stops, and returns whether one
     * was found. This mutates the caller's list, so the list must support removal.
     */
    protected static boolean removeFromLocalList(
            List<? extends ShopInventoryItem> localList, String listingId) {
        boolean removed = false;
        for (int i = 0; i < localList.size(); i++) {
            if (localList.get(i).getListingId().equals(listingId)) {
                localList.remove(i);
                removed = true;
                break;
            }
        }
        return removed;
    }

    protected static void deleteByListingId(ContentResolver cr, Uri conentUri,
            String listingId) {
        cr.delete(conentUri, QUERY_BY_LISTING_ID, new String[] { listingId });
    }
}
