/*
 * Shows the Codebucks store: a grid of five in-app purchase packs, a free-offer tile and an
 * optional beginner package banner. Each pack's price is read from the IabListEntry content
 * provider by product id, which is the enum constant's lowercase name. The pack's amount and image
 * come from CodebucksPurchase. Tapping a pack starts in-app billing through InAppBIllingHelper,
 * while the last tile opens the Tapjoy offer wall. When a purchase is verified, the activity asks
 * its main fragment to refresh its views, and the fragment also refreshes on every resume.
 */
package net.brisavia.codemon.shops;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tapjoy.TapjoyConnect;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.remote.items.VerifiedItems;
import net.brisavia.codemon.base.CodemonBaseActivity;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.players.SimpleListItem;
import net.brisavia.codemon.provider.shops.IabListEntry;
import net.brisavia.codemon.shops.billing.InAppBIllingHelper;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.CustomFontSimpleAdapter;
import net.brisavia.codemon.ui.dialogs.TextWithOkDialog;

@SuppressLint("DefaultLocale")
public class CodebucksShopActivity extends CodemonBaseActivity {

  @Override
  protected CodemonBaseFragment createMainFragment() {
    return new MarketFragment();
  }

  /**
   * Any exception thrown while refreshing the main fragment is swallowed, so a failed view update
   * does not stop purchase verification handling.
   */
  @Override
  protected void onPurchaseVerified(VerifiedItems items) {
    try {
      getMainFragment().updateMainViews();
    } catch (Exception e) {
    }
  }

  /**
   * Clicks are mapped by grid position alone, so the order in which onViewCreated adds items must
   * match the cases in onItemClick.
   */
  public static class MarketFragment extends CodemonBaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
      return R.layout.credits_shop;
    }

    public void onAttach(Activity activity) {
      super.onAttach(activity);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      GridView list = (GridView) findViewById(R.id.marketListing);
      List<SimpleListItem> marketListing = new ArrayList<SimpleListItem>();
      marketListing.add(listCodebucks(getContext(), CodebucksPurchase.Codebucks_25));
      marketListing.add(listCodebucks(getContext(), CodebucksPurchase.Codebucks_50));
      marketListing.add(listCodebucks(getContext(), CodebucksPurchase.Codebucks_100));
      marketListing.add(listCodebucks(getContext(), CodebucksPurchase.Codebucks_250));
      marketListing.add(listCodebucks(getContext(), CodebucksPurchase.Codebucks_500));
      // The sixth tile, at position 5, has empty texts and opens the Tapjoy offer wall instead of
      // a billing flow.
      marketListing.add(new SimpleListItem(R.drawable.free_stamp, "", "", ""));

      // Each key is bound to the view id at the same index in the second array: image, then
      // amount, then price.
      String[] from = new String[] { "image", "text", "subtext" };
      ListAdapter adapter = new CustomFontSimpleAdapter(getContext(), marketListing, R.layout.shop_credits_list_item, from, new int[] { R.id.marketImage,
          R.id.marketAmount, R.id.marketPrice });
      list.setAdapter(adapter);
      list.setOnItemClickListener(this);

      // The banner is only made visible and clickable here, and only when the logged-in user is
      // offered the beginner package.
      boolean showOffer = ApiFactory.getInstance().getLoggedInUser().offerBeginnersPackage();

      if (showOffer) {
        findViewById(R.id.beginnerPackageOffer).setVisibility(View.VISIBLE);
        findViewById(R.id.beginnerPackageOffer).setOnClickListener(this);
        // The banner price is taken from the first provider row whose product_id is
        // beginner_package.
        Cursor cursor = view.getContext().getContentResolver()
            .query(IabListEntry.CONTENT_URI, null, "product_id = ?", new String[] { "beginner_package" }, null);
        cursor.moveToFirst();
        String price = cursor.getString(cursor.getColumnIndex("price"));
        cursor.close();
        TextView priceText = (TextView) findViewById(R.id.offerPrice);
        priceText.setText(price);

        TextView endsIn = (TextView) findViewById(R.id.offerEnds);
        // Formats the offer end timestamp relative to now, with minutes as the smallest unit, and
        // appends it to the event_ends text after a space.
        CharSequence remaining = DateUtils.getRelativeTimeSpanString(ApiFactory.getInstance().getLoggedInUser().getOfferEndingTimestamp(),
            System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
        endsIn.setText(endsIn.getContext().getString(R.string.event_ends) + " " + remaining);

      }

    }

    @Override
    public void onResume() {
      super.onResume();

      updateMainViews();
    }

    /**
     * Plays the select sound first. Positions 0 to 4 follow the order in which the packs were
     * added in onViewCreated.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      SoundManager.playSound(GameEvent.Select);
      switch (position) {
        case 0:
          openInAppBIlling(CodebucksPurchase.Codebucks_25);
          break;
        case 1:
          openInAppBIlling(CodebucksPurchase.Codebucks_50);
          break;
        case 2:
          openInAppBIlling(CodebucksPurchase.Codebucks_100);
          break;
        case 3:
          openInAppBIlling(CodebucksPurchase.Codebucks_250);
          break;
        case 4:
          openInAppBIlling(CodebucksPurchase.Codebucks_500);
          break;
        case 5:

          long userId = ApiFactory.getInstance().getLoggedInUser().getUserId();

          // A user id of 0 is not passed to Tapjoy, but the offer wall opens either way.
          if (userId != 0) {
            String sUserID = String.valueOf(userId);

            // Update your userID for Tapjoy.
            TapjoyConnect tjc = TapjoyConnect.getTapjoyConnectInstance();
            tjc.setUserID(sUserID);
          }

          // Show Tapjoy Earned Virtual Currency Offer wall
          TapjoyConnect.getTapjoyConnectInstance().showOffersWithCurrencyID(CodebucksPurchase.TJ_CURRENCY_ID, false);
          break;
      }
    }

    /**
     * Starts billing for the pack's IAB descriptor. When the helper returns false, a dialog
     * reports that an order is already being processed.
     */
    protected void openInAppBIlling(CodebucksPurchase type) {
      if (!InAppBIllingHelper.openInAppBillingForItem(type.getIabDescriptor(), getBillingService(), getActivity())) {
        TextWithOkDialog dialog = new TextWithOkDialog(getCodemonActivity());
        dialog.setMessage(R.string.already_processing_order);
        dialog.show(this);
      }
    }

    /**
     * Builds one grid item: the image and amount come from the enum, and the price text comes from
     * the first IabListEntry row whose product_id equals the pack's descriptor. The amount is
     * grouped by the default locale.
     */
    public SimpleListItem listCodebucks(Context context, CodebucksPurchase type) {
      Cursor cursor = context.getContentResolver().query(IabListEntry.CONTENT_URI, null, "product_id = ?", new String[] { type.getIabDescriptor() },
          null);
      cursor.moveToFirst();
      String price = cursor.getString(cursor.getColumnIndex("price"));
      String codebucksAmount = NumberFormat.getInstance().format(type.getCodebucksAmount());
      cursor.close();
      return new SimpleListItem(type.getDrawableResId(), codebucksAmount, price, "");
    }

  }

  /**
   * The constant names produce the product ids used for billing and for the IabListEntry lookup,
   * so renaming a constant changes its product id.
   */
  public enum CodebucksPurchase {
    Codebucks_25, Codebucks_50, Codebucks_100, Codebucks_250, Codebucks_500;

    /**
     * Currency id handed to the Tapjoy offer wall when the free-offer tile is tapped.
     */
    public static final String TJ_CURRENCY_ID = "YOUR_TAPJOY_CODEBUCKS_CURRENCY_ID";

    /**
     * Every constant has a case, so the initial 0 is never returned.
     */
    public int getCodebucksAmount() {
      int toReturn = 0;
      switch (this) {
        case Codebucks_25:
          toReturn = 25;
          break;
        case Codebucks_50:
          toReturn = 50;
          break;
        case Codebucks_100:
          toReturn = 100;
          break;
        case Codebucks_250:
          toReturn = 250;
          break;
        case Codebucks_500:
          toReturn = 500;
          break;
      }
      return toReturn;
    }

    /**
     * Lowercases the constant name with the default locale, so Codebucks_100 becomes
     * codebucks_100; the lint warning about this is suppressed on the outer class.
     */
    public String getIabDescriptor() {
      return toString().toLowerCase();
    }

    /**
     * Reverses getIabDescriptor by linear search. It returns null for an id that matches no pack,
     * including an id that differs only in case.
     */
    public static CodebucksPurchase fromProductId(String productId) {
      for (CodebucksPurchase purchase : CodebucksPurchase.values()) {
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
        case Codebucks_25:
          toReturn = R.drawable.codebucks_buy_1;
          break;
        case Codebucks_50:
          toReturn = R.drawable.codebucks_buy_2;
          break;
        case Codebucks_100:
          toReturn = R.drawable.codebucks_buy_3;
          break;
        case Codebucks_250:
          toReturn = R.drawable.codebucks_buy_4;
          break;
        case Codebucks_500:
          toReturn = R.drawable.codebucks_buy_5;
          break;
        default:
          toReturn = R.drawable.codebucks_add;
      }
      return toReturn;
    }

  }
}
