/*
 * Names the spells table and its content URI; its columns are inherited from RackRow.
 */
package net.brisavia.codemon.provider.inventory;

import android.net.Uri;

public final class SpellsRack implements RackRow {

   public static final String TABLE_NAME = "spells";
   public static final Uri CONTENT_URI = Uri.parse("content://net.brisavia.codemon/spells");

   private SpellsRack() {
   }
}
