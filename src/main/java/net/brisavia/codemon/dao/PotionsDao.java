package net.brisavia.codemon.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import net.brisavia.codemon.api.remote.items.PotionRackInfo;
import net.brisavia.codemon.game.PotionType;
import net.brisavia.codemon.provider.CodeMonContentProvider;
import net.brisavia.codemon.provider.inventory.PotionsRack;

/**
 * Performs DAO operations for interacting with the potion's table.
 */
public final class PotionsDao {

    private static final String POTIONS_TYPE_QUERY = "type = ?";

    private PotionsDao() {
    }

    /**
     * Returns true if the player has any potions
     */
    public static boolean hasPotions(Context c) {
        boolean hasSome = false;
        PotionType[] types = PotionType.values();
        int type = 0;
        // Stops at the first type with a positive amount. In the worst case this runs one query
        // per potion type.
        while ((!hasSome) && (type < types.length)) {
            hasSome = getNumPotions(c, types[type]) > 0;
            type++;
        }
        return hasSome;
    }

    /**
     * Returns true if the player has any healing potions
     */
    public static boolean hasHealingPotions(Context c) {
        // Matches any type whose name starts with "Healing". The result is true when at least one
        // such row exists with a positive amount.
        Cursor result = c.getContentResolver().query(PotionsRack.CONTENT_URI,
                null, "type LIKE 'Healing%' AND amount > 0", null, null);
        boolean hadSome = result.moveToFirst();
        result.close();
        return hadSome;
    }

    /**
     * Return the number of potions the player has for this type
     */
    public static int getNumPotions(final Context c, final PotionType type) {
        Cursor result = c.getContentResolver().query(PotionsRack.CONTENT_URI,
                null, POTIONS_TYPE_QUERY, new String[] { type.toString() },
                null);
        int count = 0;
        // Only the first matching row is read. A type with no row counts as zero.
        if (result.moveToFirst()) {
            count = result.getInt(result.getColumnIndex("amount"));
        }
        result.close();
        return count;
    }

    /**
     * Updates the player's potion rack with the amounts retrieved from the API
     * 
     * @param potionInfoList
     *            list of potions retrieved from server
     */
    public static void updatePotionRack(Context c,
            List<PotionRackInfo> potionInfoList) {
        // For each potion, an existing row for its type has only its amount overwritten. Otherwise
        // a row with type and amount is inserted. Types absent from the list keep their stored
        // amounts.
        ContentValues cv;
        String[] queryArgs;
        for (PotionRackInfo potionInfo : potionInfoList) {
            cv = new ContentValues();
            cv.put("amount", Integer.valueOf(potionInfo.getAmount()));
            queryArgs = new String[] { potionInfo.getPotionType().toString() };
            Cursor result = c.getContentResolver().query(
                    PotionsRack.CONTENT_URI, null, POTIONS_TYPE_QUERY,
                    queryArgs, null);
            if (result.moveToFirst()) {
                c.getContentResolver().update(PotionsRack.CONTENT_URI, cv,
                        POTIONS_TYPE_QUERY, queryArgs);
            } else {
                cv.put("type", potionInfo.getPotionType().toString());
                c.getContentResolver().insert(PotionsRack.CONTENT_URI, cv);
            }
            result.close();
        }
    }

    /**
     * Returns the number of potions the user has based on their type from the
     * old table.
     */
    public static int getNumPotionsFromOldTable(final Context c,
            final PotionType type) {
        // Reads the amount from a column named count(*) on the first row of the old table's
        // result. No row yields zero.
        Cursor result = c.getContentResolver().query(
                CodeMonContentProvider.Potions.CONTENT_URI,
                null,
                "type = ?",
                new String[] { type.toString() }, null);
        int count = 0;
        if (result.moveToFirst()) {
            count = result.getInt(result.getColumnIndex("count(*)"));
        }
        result.close();
        return count;
    }

}
