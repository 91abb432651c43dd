/*
 * Names the codemonShop table, its content URI and its columns for codemon id, level, primary and
 * secondary element and special; listing columns are inherited from ShopTable.
 */
package net.brisavia.codemon.provider.shops;

import android.net.Uri;

public final class CodemonShop implements ShopTable {

   public static final String TABLE_NAME = "codemonShop";
   public static final Uri CONTENT_URI = Uri.parse("content://net.brisavia.codemon/codemonShop");

   public static final String CODEMON_ID = "codemonId";
   public static final String CODEMON_LEVEL = "current_level";
   public static final String PRIMARY_ELEMENT = "element_primary";
   public static final String SECONDARY_ELEMENT = "element_secondary";
   public static final String SPECIAL = "special";

   private CodemonShop() {
   }
}
