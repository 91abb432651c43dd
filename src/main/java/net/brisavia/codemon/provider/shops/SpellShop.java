package net.brisavia.codemon.provider.shops;

import android.net.Uri;

/**
 * Spell listings use the ShopTable columns plus rarity and attribute.
 */
public final class SpellShop implements InventoryShopTable {

   public static final String TABLE_NAME = "spellShop";
   public static final Uri CONTENT_URI = Uri.parse("content://net.brisavia.codemon/spellShop");

   private SpellShop() {
   }
}
