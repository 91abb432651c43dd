/*
 * Credits store activity whose main fragment is a MarketFragment, which it asks to refresh after a
 * verified purchase. CreditPurchase describes five credit packs, and each constant's lowercase
 * name serves as its billing product id. The enum maps constants to amounts and grid images, and
 * maps product ids back to constants.
 */
package net.brisavia.codemon.shops;

import android.annotation.SuppressLint;

import net.brisavia.codemon.R;
import net.brisavia.codemon.api.remote.items.VerifiedItems;
import net.brisavia.codemon.base.CodemonBaseActivity;
import net.brisavia.codemon.base.CodemonBaseFragment;

@SuppressLint("DefaultLocale")
/**
 * 
 * !!!! Don't make changes to the enum values as they are used to generate the original purchase descriptor sent to IAB
 */
public class CreditsShopActivity extends CodemonBaseActivity {

  @Override
  protected CodemonBaseFragment createMainFragment() {
    return new MarketFragment();
  }

  @Override
  protected void onPurchaseVerified(final VerifiedItems items) {
    try {
      getMainFragment().updateMainViews();
    } catch (Exception e) {
      // ignored when the main fragment isn't available
    }
  }

  public enum CreditPurchase {
    Credits_5000, Credits_15000, Credits_50000, Credits_125000, Credits_300000;
    
    public static final String TJ_CURRENCY_ID = "YOUR_TAPJOY_CREDITS_CURRENCY_ID";

    /**
     * Every constant has a case, so the initial 0 is never returned; for example, Credits_125000
     * yields 125000.
     */
    public int getCreditsAmount() {
      int toReturn = 0;
      switch (this) {
        case Credits_5000:
          toReturn = 5000;
          break;
        case Credits_15000:
          toReturn = 15000;
          break;
        case Credits_50000:
          toReturn = 50000;
          break;
        case Credits_125000:
          toReturn = 125000;
          break;
        case Credits_300000:
          toReturn = 300000;
          break;
      }
      return toReturn;
    }

    /**
     * Lowercases with the default locale, so Credits_5000 becomes credits_5000.
     */
    public String getIabDescriptor() {
      return toString().toLowerCase();
    }

    /**
     * Linear search over the constants. It returns null when no descriptor equals the id exactly.
     */
    public static CreditPurchase fromProductId(String productId) {
      for (CreditPurchase purchase : CreditPurchase.values()) {
        if (purchase.getIabDescriptor().equals(productId)) {
          return purchase;
        }
      }
      return null;
    }

    /**
     * None of the five constants reaches the default branch.
     */
    public int getDrawableResId() {
      int toReturn = 0;
      switch (this) {
        case Credits_5000:
          toReturn = R.drawable.credits_5000;
          break;
        case Credits_15000:
          toReturn = R.drawable.credits_10000;
          break;
        case Credits_50000:
          toReturn = R.drawable.credits_50000;
          break;
        case Credits_125000:
          toReturn = R.drawable.credits_125000;
          break;
        case Credits_300000:
          toReturn = R.drawable.credits_300000;
          break;
        default:
          toReturn = R.drawable.add_credits;
      }
      return toReturn;
    }
  }
}
