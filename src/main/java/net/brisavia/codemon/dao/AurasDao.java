/*
 * Provides static queries and updates for the aura rack, each one passing the AurasRack content
 * URI to the shared RackDao helpers. A migration path rebuilds the rack's contents as XML from the
 * older Auras table. For every modifier type and rarity pair the type allows, it counts owned rows
 * and rows with a listing. updateAuraRack writes a list of RackInfo back through
 * RackDao.updateRack.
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
import net.brisavia.codemon.provider.inventory.AurasRack;

public final class AurasDao extends RackDao {
	/**
	 * Private constructor: only the static methods are used, and no instance is made.
	 */
	private AurasDao() {
	}

	public static int getCount(Context c, ModifierType type, Rarity rarity) {
		return getCount(c.getContentResolver(), AurasRack.CONTENT_URI, type, rarity);
	}

	public static int getSellingCount(Context c, ModifierType type, Rarity rarity) {
		return getSellingCount(c.getContentResolver(), AurasRack.CONTENT_URI, type, rarity);
	}

	public static int getAvailableAurasCount(Context c, ModifierType type, Rarity rarity) {
		return getAvailableItems(c.getContentResolver(), AurasRack.CONTENT_URI, type, rarity);
	}

	public static boolean checkForFullRack(Context c) {
		return checkForFullRack(c.getContentResolver(), AurasRack.CONTENT_URI);
	}

	/**
	 * Delegates to RackDao.hasItems with the aura rack URI.
	 */
	public static boolean hasBlessings(Context c) {
		return hasItems(c.getContentResolver(), AurasRack.CONTENT_URI);
	}

	// -------------------
	// Migration
	// -------------------
	public static String getXmlForMigration(Context c) {
		// Outer loop over types, inner over rarities, so the elements come out grouped by type in
		// enum order; pairs that hasRarity rejects are skipped.
		ModifierType[] types = ModifierType.values();
		Rarity[] rarities = Rarity.values();
		// Everything is wrapped in one aurasync root, so with no allowed pairs the result is just
		// an empty aurasync element.
		StringBuffer xml = new StringBuffer("<aurasync>");
		for (ModifierType type : types) {
			for (Rarity rarity : rarities) {
				if (type.hasRarity(rarity)) {
					appendRackInfo(c, xml, type, rarity);
				}
			}
		}
		xml.append("</aurasync>");
		return xml.toString();
	}

	private static void appendRackInfo(Context c, StringBuffer xml, ModifierType type, Rarity rarity) {
		String[] selectionArgs = { type.toString(), rarity.toString() };

		// owning counts every row of this type and rarity in the old table, whether listed or not.
		Cursor oldAurasCursor = c.getContentResolver().query(CodeMonContentProvider.Auras.CONTENT_URI, null,
				"attribute = ? AND rarity = ? ", selectionArgs, null);
		int owning = oldAurasCursor.getCount();
		oldAurasCursor.close();

		// selling is the subset of those rows that carry a listing id, so it never exceeds owning
		// for the same pair.
		String sellingSelection = "attribute = ? AND rarity = ? AND listing_id NOT NULL";
		oldAurasCursor = c.getContentResolver().query(CodeMonContentProvider.Auras.CONTENT_URI, null,
				sellingSelection, selectionArgs, null);
		int selling = oldAurasCursor.getCount();
		oldAurasCursor.close();

		// Appends one self-closing element per pair, e.g. 3 owned with 1 listed gives amount="3"
		// sellingAmount="1" after the attribute and rarity values.
		xml.append("<aura attribute=\"");
		xml.append(type.toString());
		xml.append("\" rarity=\"");
		xml.append(rarity.toString());
		xml.append("\" amount=\"");
		xml.append(owning);
		xml.append("\" sellingAmount=\"");
		xml.append(selling);
		xml.append("\" />");
	}

	/**
	 * The whole list goes to RackDao.updateRack against the aura rack URI in one call.
	 */
	public static void updateAuraRack(Context context, List<RackInfo> auraInfoList) {
		ContentResolver cr = context.getContentResolver();

		updateRack(cr, AurasRack.CONTENT_URI, auraInfoList);
	}

}
