/*
 * Reads and writes rack tables that hold item counts keyed by attribute (a ModifierType name) and
 * rarity, for whatever content URI a subclass passes. Each row holds "count" for items owned and
 * "sellingCount" for items listed, and the available amount is their difference. updateRack
 * upserts server data row by row. The getters read one pair, or all rows of each rarity. hasItems
 * and checkForFullRack answer availability questions from the same two columns.
 */
package net.brisavia.codemon.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;

import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.RackInfo;
import net.brisavia.codemon.game.Rarity;

public class RackDao {

    /**
     * Selects the single row for one attribute and rarity; the arguments must be bound in that
     * order.
     */
    protected static final String RACK_INFO_RARITY_ATTRIBUTE_QUERY = "attribute = ? AND rarity = ?";

    protected static final String RACK_INFO_RARITYE_QUERY = "rarity = ?";

    /**
     * Upserts each RackInfo. If a row for its attribute and rarity exists, only count and
     * sellingCount are updated; otherwise a row is inserted with the key columns added. For
     * example, count 5 and sellingCount 2 for a missing pair inserts a new row with those values.
     * Rows whose pair is absent from infoList are left untouched.
     */
    protected static void updateRack(ContentResolver cr, Uri contentUri,
            List<RackInfo> infoList) {

        for (RackInfo info : infoList) {
            String[] queryAtts = new String[] { info.getType().toString(),
                    info.getRarity().toString() };
            Cursor existing = cr.query(contentUri, null,
                    RACK_INFO_RARITY_ATTRIBUTE_QUERY, queryAtts, null);

            ContentValues values = new ContentValues();
            values.put("count", Integer.valueOf(info.getCount()));
            values.put("sellingCount",
                    Integer.valueOf(info.getSellingCount()));

            if ((existing != null) && (existing.getCount() > 0)) {
                cr.update(contentUri, values,
                        RACK_INFO_RARITY_ATTRIBUTE_QUERY, queryAtts);
            } else {
                // Key columns are needed only for an insert, since an update already selects by
                // them.
                values.put("attribute", queryAtts[0]);
                values.put("rarity", queryAtts[1]);
                cr.insert(contentUri, values);
            }

            existing.close();
        }
    }

    /**
     * Builds a map from rarity name to a map from attribute name to count, with one query per
     * Rarity. Every rarity gets an entry, which is empty when no rows match. If two rows share an
     * attribute within one rarity, the later row wins. Columns are read by position 0 and 1,
     * following the projection order.
     */
    public static HashMap<String, HashMap<String, Integer>> getCount(
            ContentResolver cr, Uri contentUri) {
        HashMap<String, HashMap<String, Integer>> count = new HashMap<String, HashMap<String, Integer>>();
        Rarity[] rarities = Rarity.values();

        for (Rarity r : rarities) {
            HashMap<String, Integer> rarityCount = new HashMap<String, Integer>();
            Cursor existing = cr.query(contentUri, new String[] {
                    "count", "attribute" }, RACK_INFO_RARITYE_QUERY,
                    new String[] { r.toString() }, null);

            while (existing.moveToNext()) {
                int amount = existing.getInt(0);
                String modifierType = existing.getString(1);

                rarityCount.put(modifierType, amount);
            }
            existing.close();

            count.put(r.toString(), rarityCount);
        }

        return count;
    }

    /**
     * Returns count for one pair, or 0 when no row exists.
     */
    public static int getCount(final ContentResolver cr, Uri contentUri,
            ModifierType type, final Rarity rarity) {
        String[] selectionArgs = new String[] { type.toString(),
                rarity.toString() };
        Cursor existing = cr.query(contentUri, null,
                RACK_INFO_RARITY_ATTRIBUTE_QUERY, selectionArgs, null);
        int amount = 0;
        if (existing.moveToFirst()) {
            amount = existing.getInt(existing.getColumnIndex("count"));
        }
        existing.close();
        return amount;
    }

    /**
     * Same lookup as getCount, but it reads the sellingCount column.
     */
    public static int getSellingCount(final ContentResolver cr,
            Uri contentUri, final ModifierType type, final Rarity rarity) {
        String[] selectionArgs = new String[] { type.toString(),
                rarity.toString() };
        Cursor existing = cr.query(contentUri, null,
                RACK_INFO_RARITY_ATTRIBUTE_QUERY, selectionArgs, null);
        int amount = 0;
        if (existing.moveToFirst()) {
            amount = existing.getInt(existing
                    .getColumnIndex("sellingCount"));
        }
        existing.close();
        return amount;
    }

    /**
     * Available means count minus sellingCount: 5 owned with 2 listed gives 3. A missing row gives
     * 0.
     */
    protected static int getAvailableItems(final ContentResolver cr,
            Uri contentUri, final ModifierType type, final Rarity rarity) {
        String[] selectionArgs = new String[] { type.toString(),
                rarity.toString() };
        Cursor existing = cr.query(contentUri, null,
                RACK_INFO_RARITY_ATTRIBUTE_QUERY, selectionArgs, null);
        int amount = 0;
        int sellingAmount = 0;
        if (existing.moveToFirst()) {
            amount = existing.getInt(existing.getColumnIndex("count"));
            sellingAmount = existing.getInt(existing
                    .getColumnIndex("sellingCount"));
        }
        existing.close();

        return amount - sellingAmount;
    }

    /**
     * True when at least one row has more items owned than listed, that is, at least one item is
     * available.
     */
    protected static boolean hasItems(ContentResolver cr, Uri contentUri) {
        String[] projection = null;
        String where = "count > sellingCount";
        String[] whereArgs = null;
        Cursor existing = cr.query(contentUri, projection, where, whereArgs,
                null);
        int i = existing.getCount();

        existing.close();

        return i > 0;
    }

    /**
     * True only when every combination that hasRarity accepts has a nonzero available amount. It
     * returns false at the first combination that reports 0. Combinations that hasRarity rejects
     * are never queried.
     */
    protected static boolean checkForFullRack(ContentResolver cr, Uri contentUri) {
        ModifierType[] values = ModifierType.values();
        Rarity[] rarities = Rarity.values();
        int count = 0;

        for (int i = 0; i < values.length; i++) {
            for (int j = 0; j < rarities.length; j++) {
                if (values[i].hasRarity(rarities[j])) {
                    count = getAvailableItems(cr, contentUri, values[i],
                            rarities[j]);
                    if (count == 0) {
                        return false;
                    }
                }
            }
        }

        return true;
    }
}
