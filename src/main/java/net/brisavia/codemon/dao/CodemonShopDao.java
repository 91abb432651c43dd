/*
 * Keeps the local shop table in step with the listings the server reports and marks codemons that
 * are listed. refreshItems only starts the server request, and the listings reach the caller's
 * listener. updateShopInfo reconciles a received list against the local rows, inserting, updating
 * and deleting shop entries. It then rewrites the listing_id flag on codemon rows, which
 * CodemonDao's exclusion clause reads. The count methods read the status strings that the insert
 * and update helpers write.
 */
package net.brisavia.codemon.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.game.shop.CodemonShopListingImpl;
import net.brisavia.codemon.provider.CodeMons;
import net.brisavia.codemon.provider.shops.CodemonShop;

public class CodemonShopDao {

	public static void refreshItems(Context context,
			GenericListener<List<CodemonShopListingImpl>> listener) {
		// Nothing is written locally here. Persisting the result is up to whoever handles the
		// listener.
		ApiFactory.getInstance().getMyCodemonSellingList(listener);
	}

	public static void updateShopInfo(Context c,
			List<CodemonShopListingImpl> result) {
		// Server items found locally are removed from this list as they are matched, so what
		// remains afterwards exists only locally. For example, local {A, B} and server {B, C}
		// update B, insert C and delete A.
		List<CodemonShopListingImpl> localList = getAllSellingItems(c);
		ContentResolver cr = c.getContentResolver();
		for (int i = 0; i < result.size(); i++) {
			CodemonShopListingImpl item = result.get(i);
			String listingId = item.getListingId();
			// If the server list repeats an id, the first copy consumes the local match and later
			// copies are inserted as new rows.
			if (removeFromLocalList(localList, listingId)) {
				updateItem(cr, item);
			} else {
				insertItem(cr, item);
			}
		}
		for (int i = 0; i < localList.size(); i++) {
			cr.delete(CodemonShop.CONTENT_URI, "listingId = ? ",
					new String[] { localList.get(i).getListingId() });
		}
		// Every codemon is cleared first and then only those whose globalId appears in the updated
		// shop table are set. This runs after the shop rows are reconciled so the subquery sees
		// the final set. Sold entries still in the table also count as listed.
		ContentValues values = new ContentValues();
		values.put("listing_id", (Integer) null);
		cr.update(CodeMons.CONTENT_URI, values, null, null);
		// The same ContentValues is reused, and this put replaces the null set above.
		values.put("listing_id", 1);
		cr.update(CodeMons.CONTENT_URI, values,
				"globalId IN (SELECT codemonId FROM codemonShop)", null);
	}

	/**
	 * Writes every column except listingId, which is used as the key instead.
	 */
	private static void updateItem(ContentResolver cr,
			CodemonShopListingImpl item) {
		ContentValues cv = new ContentValues();
		cv.put("codemonId", Long.valueOf(item.getCodemonId()));
		cv.put("element_primary", item.getElementPrimary());
		cv.put("element_secondary",
				item.getElementSecondary());
		cv.put("special", item.getSpecial());
		cv.put("current_level", item.getLevel());
		cv.put("buyerName", item.getBuyer());
		cv.put("listingPrice", item.getPrice());
		cv.put("status", item.isSold() ? "sold" : "listed");
		cr.update(CodemonShop.CONTENT_URI, cv, "listingId = ?",
				new String[] { item.getListingId() });
	}

	private static void insertItem(ContentResolver cr,
			CodemonShopListingImpl item) {
		ContentValues cv = new ContentValues();
		cv.put("codemonId", Long.valueOf(item.getCodemonId()));
		cv.put("element_primary", item.getElementPrimary());
		cv.put("element_secondary",
				item.getElementSecondary());
		cv.put("special", item.getSpecial());
		cv.put("current_level", item.getLevel());
		cv.put("buyerName", item.getBuyer());
		cv.put("listingPrice", item.getPrice());
		cv.put("status", item.isSold() ? "sold" : "listed");
		cv.put("listingId", item.getListingId());
		cr.insert(CodemonShop.CONTENT_URI, cv);
	}

	/**
	 * Removes only the first entry with the id and reports whether one was found. The caller
	 * relies on this removal to know which local rows remain.
	 */
	protected static boolean removeFromLocalList(
			List<CodemonShopListingImpl> localList, String listingId) {
		for (int i = 0; i < localList.size(); i++) {
			if (localList.get(i).getListingId().equals(listingId)) {
				localList.remove(i);
				return true;
			}
		}
		return false;
	}

	public static List<CodemonShopListingImpl> getAllSellingItems(Context c) {
		ContentResolver cr = c.getContentResolver();
		Cursor cursor = cr.query(CodemonShop.CONTENT_URI, null, null, null,
				null);
		List<CodemonShopListingImpl> list = new ArrayList<CodemonShopListingImpl>();
		while (cursor.moveToNext()) {
			CodemonShopListingImpl item = new CodemonShopListingImpl(cursor, c);
			list.add(item);
		}
		cursor.close();
		return list;
	}

	/**
	 * Counts entries written with the status "sold" by the insert and update helpers.
	 */
	public static int getTotalSoldCount(Context context) {
		Cursor c = context.getContentResolver().query(CodemonShop.CONTENT_URI,
				null, "status = ? ",
				new String[] { "sold" }, null);
		int ret = c.getCount();
		c.close();
		return ret;
	}

	public static int getTotalSellingCount(Context context) {
		Cursor c = context.getContentResolver().query(CodemonShop.CONTENT_URI,
				null, "status = ? ",
				new String[] { "listed" }, null);
		int ret = c.getCount();
		c.close();
		return ret;
	}
}
