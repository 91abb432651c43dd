/*
 * Names the auraShop table and its content URI; its columns come from InventoryShopTable and
 * ShopTable.
 */
package net.brisavia.codemon.provider.shops;

import android.net.Uri;

public final class AuraShop implements InventoryShopTable {

   public static final String TABLE_NAME = "auraShop";
   public static final Uri CONTENT_URI = Uri.parse("content://net.brisavia.codemon/auraShop");

   private AuraShop() {
   }
}
