/*
 * Shows a grid of five credit packages, each priced from a row of the in-app billing listing
 * provider, followed by a free tile that opens the Tapjoy offer wall. Users eligible for the
 * beginner package also see a banner with its price and the time left on the offer. A tapped grid
 * position maps back to a CreditPurchase and starts in-app billing through InAppBIllingHelper; if
 * billing cannot start, a dialog says an order is already being processed. The order in which
 * tiles are added must match the cases in onItemClick.
 */
package net.brisavia.codemon.shops;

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
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.players.SimpleListItem;
import net.brisavia.codemon.provider.shops.IabListEntry;
import net.brisavia.codemon.shops.CreditsShopActivity.CreditPurchase;
import net.brisavia.codemon.shops.billing.InAppBIllingHelper;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.CustomFontSimpleAdapter;
import net.brisavia.codemon.ui.dialogs.TextWithOkDialog;

public class MarketFragment extends CodemonBaseFragment implements AdapterView.OnItemClickListener {
    
    @Override
    protected int getLayoutResId() {
        return R.layout.credits_shop;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridView list = (GridView) findViewById(R.id.marketListing);

        List<SimpleListItem> marketListing = new ArrayList<SimpleListItem>();
        // Fill market
        marketListing.add(listCredits(getContext(), CreditPurchase.Credits_5000));
        marketListing.add(listCredits(getContext(), CreditPurchase.Credits_15000));
        marketListing.add(listCredits(getContext(), CreditPurchase.Credits_50000));
        marketListing.add(listCredits(getContext(), CreditPurchase.Credits_125000));
        marketListing.add(listCredits(getContext(), CreditPurchase.Credits_300000));
        // The sixth tile carries only an image; its position 5 is the Tapjoy case in onItemClick.
        marketListing.add(new SimpleListItem(R.drawable.free_stamp, "", "", ""));
        // Keys map by index: image to marketImage, text (the formatted credit count) to
        // marketAmount and subtext (the store price) to marketPrice; the empty badge field is not
        // bound.
        String[] from = new String[] { "image", "text", "subtext" };
        ListAdapter adapter = new CustomFontSimpleAdapter(
                getContext(),
                marketListing,
                R.layout.shop_credits_list_item,
                from,
                // Set Image, String, Price
                new int[] { R.id.marketImage, R.id.marketAmount, R.id.marketPrice });
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        
        // Special offer
        boolean showOffer = ApiFactory.getInstance().getLoggedInUser().offerBeginnersPackage();
        if (showOffer) {
            findViewById(R.id.beginnerPackageOffer).setVisibility(View.VISIBLE);
            findViewById(R.id.beginnerPackageOffer).setOnClickListener(this);
            Cursor cursor = view.getContext().getContentResolver()
                    .query(IabListEntry.CONTENT_URI, null, "product_id = ?",
                            new String[] { "beginner_package" }, null);
            // Only the first matching row is read, and the cursor is closed before any views are
            // touched.
            cursor.moveToFirst();
            String price = cursor.getString(cursor.getColumnIndex("price"));
            cursor.close();
            TextView priceText = (TextView) findViewById(R.id.offerPrice);
            priceText.setText(price);
            
            TextView endsIn = (TextView) findViewById(R.id.offerEnds);
            // Measured from now with minute resolution, so an end time 30 minutes ahead reads as a
            // phrase like "in 30 minutes".
            CharSequence remaining = DateUtils.getRelativeTimeSpanString(
                    ApiFactory.getInstance().getLoggedInUser().getOfferEndingTimestamp(),
                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
            // The localized event_ends text and the relative phrase are joined with a single
            // space.
            endsIn.setText(endsIn.getContext().getString(R.string.event_ends) + " " + remaining); 
        }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Runs on every resume, so balances are refreshed after returning from a billing flow or
    	// the offer wall.
    	updateMainViews();
    	
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The select sound plays for every tap, including positions that match no case.
        SoundManager.playSound(GameEvent.Select);
        switch (position) {
            case 0:
                openInAppBIlling(CreditPurchase.Credits_5000);
                break;
            case 1:
                openInAppBIlling(CreditPurchase.Credits_15000);
                break;
            case 2:
                openInAppBIlling(CreditPurchase.Credits_50000);
                break;
            case 3:
                openInAppBIlling(CreditPurchase.Credits_125000);
                break;
            case 4:
                openInAppBIlling(CreditPurchase.Credits_300000);
                break;
            case 5:
                // Pass the user ID to Tapjoy
                long userId = ApiFactory.getInstance().getLoggedInUser().getUserId();
                if (userId != 0) {
                    String sUserID = String.valueOf(userId);
                    TapjoyConnect tjc = TapjoyConnect.getTapjoyConnectInstance();
                    tjc.setUserID(sUserID);
                }
                TapjoyConnect.getTapjoyConnectInstance().showOffersWithCurrencyID("YOUR_TAPJOY_CURRENCY_ID", false);
                break;

            default:
                break;
        }
    }

    /**
     * A false result from the helper is reported with the already_processing_order message; on
     * true nothing more happens here.
     */
    protected void openInAppBIlling(CreditPurchase type) {
        boolean result = InAppBIllingHelper.openInAppBillingForItem(type.getIabDescriptor(), getBillingService(), getActivity());
        if (!result) {
            TextWithOkDialog dialog = new TextWithOkDialog(getCodemonActivity());
            dialog.setMessage(R.string.already_processing_order);
            dialog.show(this);
        }
    }

    /**
     * Looks up the package's price by its billing descriptor and shows the stored price text as it
     * is. The credit amount is formatted with locale grouping, for example 15000 becomes "15,000"
     * in an English locale.
     */
    public SimpleListItem listCredits(Context context, CreditPurchase type) {
        Cursor cursor = context
                .getContentResolver()
                .query(IabListEntry.CONTENT_URI, null, "product_id = ?",
                        new String[] { type.getIabDescriptor() }, null);
        cursor.moveToFirst();
        String price = cursor.getString(cursor.getColumnIndex("price"));
        String creditsAmount = NumberFormat.getInstance().format(type.getCreditsAmount());
        cursor.close();
        // The drawable, amount and price fill image, text and subtext; the badge is left empty.
        return new SimpleListItem(type.getDrawableResId(), creditsAmount, price, "");
    }
}
