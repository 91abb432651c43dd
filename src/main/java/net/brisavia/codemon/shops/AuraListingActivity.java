/*
 * Shop listing screen whose main fragment is a BuyingBlessingsFragment; everything else, including
 * the declared listener interfaces, comes from ItemShopListingActivity.
 */
package net.brisavia.codemon.shops;

import android.support.v4.app.Fragment;
import android.view.View;

import net.brisavia.codemon.inventory.BuyingBlessingsFragment;
import net.brisavia.codemon.inventory.SellingItemsListener;

public class AuraListingActivity extends ItemShopListingActivity implements SellingItemsListener, View.OnClickListener {

  @Override
  protected Fragment createMainFragment() {
    return new BuyingBlessingsFragment();
  }

}
