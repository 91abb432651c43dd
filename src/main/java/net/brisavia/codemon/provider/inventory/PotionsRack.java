/*
 * Names the potionsRack table, its content URI and its own type and amount columns; it does not
 * take RackRow's columns.
 */
package net.brisavia.codemon.provider.inventory;

import android.net.Uri;

public final class PotionsRack {

   public static final String TABLE_NAME = "potionsRack";
   public static final Uri CONTENT_URI = Uri.parse("content://net.brisavia.codemon/potionsRack");

   public static final String TYPE = "type";
   public static final String AMOUNT = "amount";

   private PotionsRack() {
   }
}
