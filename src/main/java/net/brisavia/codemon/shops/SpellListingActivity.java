/*
 * Item-shop listing activity whose main content is a BuyingScrollsFragment; everything else is
 * inherited from ItemShopListingActivity.
 */
package net.brisavia.codemon.shops;

import android.support.v4.app.Fragment;
import android.view.View;

import net.brisavia.codemon.inventory.BuyingScrollsFragment;
import net.brisavia.codemon.inventory.SellingItemsListener;

public class SpellListingActivity extends ItemShopListingActivity implements SellingItemsListener, View.OnClickListener{
	
	@Override
	protected Fragment createMainFragment() {
		return new BuyingScrollsFragment();
	}
}
