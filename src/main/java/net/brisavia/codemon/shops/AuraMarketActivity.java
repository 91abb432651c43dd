/*
 * Two-tab aura market: the inherited tab setup shows AurasShopFragment as the browse page and
 * AurasAdvancedShopFragment as the search page.
 */
package net.brisavia.codemon.shops;

import net.brisavia.codemon.inventory.SellingItemsListener;
import net.brisavia.codemon.shops.fragments.AurasAdvancedShopFragment;
import net.brisavia.codemon.shops.fragments.AurasShopFragment;

public class AuraMarketActivity extends InventoryMarketActivity implements SellingItemsListener {
  public AuraMarketActivity() {
    super(AurasShopFragment.class, AurasAdvancedShopFragment.class);
  }
}
