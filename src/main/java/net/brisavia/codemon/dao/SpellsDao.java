/*
 * Binds RackDao's generic rack operations to the spells rack URI, obtaining the content resolver
 * from a Context. It also builds a migration XML from the older spells table, where each spell is
 * its own row, by counting rows per attribute and rarity.
 */
package net.brisavia.codemon.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.RackInfo;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.provider.CodeMonContentProvider;
import net.brisavia.codemon.provider.inventory.SpellsRack;

public final class SpellsDao extends RackDao {

    private SpellsDao() {
    }

    public static int getCount(Context c, ModifierType type, Rarity rarity) {
        return RackDao.getCount(c.getContentResolver(),
                SpellsRack.CONTENT_URI, type, rarity);
    }

    public static int getSellingCount(Context c, ModifierType type,
            Rarity rarity) {
        return RackDao.getSellingCount(c.getContentResolver(),
                SpellsRack.CONTENT_URI, type, rarity);
    }

    /**
     * Owned minus listed for the pair, read from the spells rack.
     */
    public static int getAvailableSpellsCount(Context c, ModifierType type,
            Rarity rarity) {
        return RackDao.getAvailableItems(c.getContentResolver(),
                SpellsRack.CONTENT_URI, type, rarity);
    }

    /**
     * True only if every valid attribute and rarity pair has available spells.
     */
    public static boolean checkForFullRack(Context c) {
        return RackDao.checkForFullRack(c.getContentResolver(),
                SpellsRack.CONTENT_URI);
    }

    /**
     * Will generate an xml with the players spell inventory for migration to
     * the server
     */
    public static String getXmlForMigration(Context c) {
        // Iterates every ModifierType and Rarity and skips pairs that hasRarity rejects. The XML
        // therefore has one spell element per valid pair, even when its amounts are zero.
        ModifierType[] modifierTypeValues = ModifierType.values();
        Rarity[] rarityValues = Rarity.values();
        StringBuffer xml = new StringBuffer("<spellsync>");

        for (ModifierType type : modifierTypeValues) {
            for (Rarity rarity : rarityValues) {
                if (type.hasRarity(rarity)) {
                    appendRackInfo(c, xml, type, rarity);
                }
            }
        }

        xml.append("</spellsync>");

        return xml.toString();
    }

    private static void appendRackInfo(Context c, StringBuffer xml,
            ModifierType type, Rarity rarity) {
        // The older table stores one row per spell, so the row count is the amount. Rows with a
        // non-null listing_id are counted as being sold.
        Cursor oldSpellsCursor = c.getContentResolver().query(
                CodeMonContentProvider.Spells.CONTENT_URI,
                null,
                "attribute = ? AND rarity = ? ",
                new String[] { type.toString(), rarity.toString() }, null);
        int count = oldSpellsCursor.getCount();
        oldSpellsCursor.close();

        oldSpellsCursor = c.getContentResolver().query(CodeMonContentProvider.Spells.CONTENT_URI,
                null,
                "attribute = ? AND rarity = ? AND listing_id NOT NULL",
                new String[] { type.toString(), rarity.toString() }, null);
        int sellingCount = oldSpellsCursor.getCount();
        oldSpellsCursor.close();

        // Produces an element such as <spell attribute="T" rarity="R" amount="3" sellingAmount="1"
        // />, using the enum toString values.
        xml.append("<spell attribute=\"");
        xml.append(type.toString());
        xml.append("\" rarity=\"");
        xml.append(rarity.toString());
        xml.append("\" amount=\"");
        xml.append(count);
        xml.append("\" sellingAmount=\"");
        xml.append(sellingCount);
        xml.append("\" />");
    }

    /**
     * Will update the player's spell rack with the amounts recieved from the
     * server
     */
    public static void updateSpellRack(Context c,
            List<RackInfo> spellInfoList) {
        ContentResolver cr = c.getContentResolver();
        // Existing rows are updated and missing ones inserted; spells absent from the list keep
        // their stored rows.
        RackDao.updateRack(cr, SpellsRack.CONTENT_URI, spellInfoList);
    }

    /**
     * True when any spell row has count greater than sellingCount.
     */
    public static boolean hasSpells(Context c) {
        return RackDao.hasItems(c.getContentResolver(), SpellsRack.CONTENT_URI);
    }

}
