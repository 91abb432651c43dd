/*
 * Drives the credits and codebucks shops against the billing service and checks what the player
 * sees and still owns. Owned purchases live in static state that outlives a test, so each test
 * empties it first. bought builds the activity result a buy flow would return. owned counts what
 * getPurchases still lists, so a purchase the shop consumed drops out.
 */
package net.brisavia.codemon.shops;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.util.concurrent.Callable;

import net.brisavia.codemon.R;
import net.brisavia.codemon.Shopping;
import net.brisavia.codemon.ShoppingCenterActivity;
import net.brisavia.codemon.TestUtil;
import net.brisavia.codemon.provider.shops.IabListEntry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodebucksShopActivityTest {

	/**
	 * Takes the first row for the product in the IAB list provider, so the product must already be
	 * listed.
	 */
	private static String price(final Activity a, String product) {
		Cursor c = a.getContentResolver().query(IabListEntry.CONTENT_URI, null, "product_id = ?", new String[] { product }, null);
		c.moveToFirst();
		String price = c.getString(c.getColumnIndex("price"));
		c.close();
		return price;
	}

	/**
	 * Builds a fresh view of the tile at position, reusing none, and returns the text of its child
	 * id.
	 */
	private static String tile(GridView grid, int position, int id) {
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
	}

	/**
	 * What the billing service hands back for a purchase the player made.
	 */
	private static Intent bought(String product, String payload) throws Exception {
		// Also records the purchase as owned; the signature matches the stored one, "signature."
		// plus the purchase token.
		String data = IInAppBillingService.Stub.addPurchaseForTest(product, payload);
		return new Intent().putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", "signature." + new JSONObject(data).getString("purchaseToken"));
	}

	/**
	 * asInterface(null) answers with the shared store, so this counts every purchase that has not
	 * been consumed.
	 */
	private static int owned() throws Exception {
		return IInAppBillingService.Stub.asInterface(null).getPurchases(3, "net.brisavia.codemon", "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
	}

	@Test
	public void listsTheProductsAndAddsAVerifiedPurchase() throws Exception {
		IInAppBillingService.Stub.resetForTest();
		final ShoppingCenterActivity market = Shopping.open(Shopping.startGame(), R.id.openMarketButton);
		// the billing service's price, not the one the game shipped with
		TestUtil.waitUntil("the prices", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return price(market, "credits_15000").equals("$0.99");
			}
		});
		CreditsShopActivity credits = Shopping.open(market, R.id.creditsShop);
		GridView creditPacks = (GridView) credits.findViewById(R.id.marketListing);
		assertEquals("15,000", tile(creditPacks, 1, R.id.marketAmount));
		assertEquals("$0.99", tile(creditPacks, 1, R.id.marketPrice));

		final CodebucksShopActivity shop = Shopping.open(market, R.id.tShirtShop);
		GridView packs = (GridView) shop.findViewById(R.id.marketListing);
		assertEquals("50", tile(packs, 1, R.id.marketAmount));
		// The service answers every getBuyIntent with response code 3; with that, the test expects
		// this dialog instead of a buy flow.
		packs.performItemClick(null, 1, 1);
		assertEquals("An order is already in progress", Shopping.text(shop, R.id.dialog_text));

		// The purchase has an empty payload, which is what the test expects the shop to credit.
		shadowOf(shop).callOnActivityResult(12, Activity.RESULT_OK, bought("codebucks_50", ""));
		TestUtil.waitUntil("the codebucks", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Shopping.text(shop, R.id.codebucks).equals("50");
			}
		});
		// Zero owned means the shop consumed the purchase, since consumePurchase is what removes
		// its token from the store.
		assertEquals(0, owned());
	}

	@Test
	public void aPurchaseFromAnotherBuyFlowIsLeftAlone() throws Exception {
		IInAppBillingService.Stub.resetForTest();
		final CodebucksShopActivity shop = Shopping.open(Shopping.open(Shopping.startGame(), R.id.openMarketButton), R.id.tShirtShop);

		// A purchase with another payload must add no codebucks and must stay owned.
		shadowOf(shop).callOnActivityResult(12, Activity.RESULT_OK, bought("codebucks_500", "another payload"));
		shadowOf(shop).callOnActivityResult(12, Activity.RESULT_OK, bought("codebucks_25", ""));
		TestUtil.waitUntil("the codebucks", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Shopping.text(shop, R.id.codebucks).equals("25");
			}
		});
		// Only the codebucks_500 purchase remains.
		assertEquals(1, owned());
	}
}
