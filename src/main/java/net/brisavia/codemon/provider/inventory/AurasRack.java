/*
 * Names the auras table and its content URI; its columns are inherited from RackRow.
 */
package net.brisavia.codemon.provider.inventory;

import android.net.Uri;

public final class AurasRack implements RackRow {

   public static final String TABLE_NAME = "auras";
   public static final Uri CONTENT_URI = Uri.parse("content://net.brisavia.codemon/auras");

   private AurasRack() {
   }
}
