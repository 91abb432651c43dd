/*
 * Codemon market screen whose base activity hosts a CodemonShopFragment as the main fragment and
 * supplies everything else.
 */
package net.brisavia.codemon.shops;

import net.brisavia.codemon.base.CodemonBaseActivity;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.shops.fragments.CodemonShopFragment;

public class CodemonMarketActivity extends CodemonBaseActivity {

  
  @Override
  protected CodemonBaseFragment createMainFragment() {
    return new CodemonShopFragment();
  }

}
