/*
 * Market activity that passes two fragment classes, SpellsShopFragment then
 * SpellsAdvancedShopFragment, to InventoryMarketActivity's constructor.
 */
package net.brisavia.codemon.shops;

import net.brisavia.codemon.inventory.SellingItemsListener;
import net.brisavia.codemon.shops.fragments.SpellsAdvancedShopFragment;
import net.brisavia.codemon.shops.fragments.SpellsShopFragment;

public class SpellMarketActivity extends InventoryMarketActivity implements SellingItemsListener{
	
	public SpellMarketActivity() {
		super(SpellsShopFragment.class, SpellsAdvancedShopFragment.class);
	}
}
