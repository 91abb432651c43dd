/*
 * Checks buying a spell slot with codebucks in the item shop, and that lacking codebucks leads to
 * the codebucks shop. Each test first clears the billing service's owned purchases, then adds what
 * it needs before the game starts.
 */
package net.brisavia.codemon.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.util.concurrent.Callable;

import net.brisavia.codemon.R;
import net.brisavia.codemon.Shopping;
import net.brisavia.codemon.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemShopActivityTest {

	// without double credits the spell slot is the last of the six items
	private static final int SPELL_SLOT = 5;

	/**
	 * Reads an item's name from a fresh view that the adapter builds for position.
	 */
	private static String item(ListView items, int position) {
		return ((TextView) items.getAdapter().getView(position, null, items).findViewById(R.id.marketName)).getText().toString();
	}

	@Test
	public void buyingASpellSlotRaisesTheLimit() throws Exception {
		IInAppBillingService.Stub.resetForTest();
		// 25 codebucks the player bought before, which the game verifies when it starts
		IInAppBillingService.Stub.addPurchaseForTest("codebucks_25", "");
		final ItemShopActivity shop = Shopping.open(Shopping.open(Shopping.startGame(), R.id.openMarketButton), R.id.itemsShop);
		final ListView items = (ListView) shop.findViewById(R.id.marketListing);
		TestUtil.waitUntil("the codebucks", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Shopping.text(shop, R.id.codebucks).equals("25");
			}
		});
		// The label names the slot that a purchase would add.
		assertEquals("Spell slot 6", item(items, SPELL_SLOT));

		items.performItemClick(null, SPELL_SLOT, SPELL_SLOT);
		shop.findViewById(R.id.dialog_ok).performClick();
		TestUtil.waitUntil("the new slot", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// 25 codebucks minus the 10 a slot costs leaves 15, and the label moves on to the
				// next slot.
				return Shopping.text(shop, R.id.codebucks).equals("15") && item(items, SPELL_SLOT).equals("Spell slot 7");
			}
		});
	}

	@Test
	public void tooFewCodebucksOfferCodebucks() throws Exception {
		IInAppBillingService.Stub.resetForTest();
		ItemShopActivity shop = Shopping.open(Shopping.open(Shopping.startGame(), R.id.openMarketButton), R.id.itemsShop);

		((ListView) shop.findViewById(R.id.marketListing)).performItemClick(null, SPELL_SLOT, SPELL_SLOT);
		shop.findViewById(R.id.dialog_ok).performClick();
		// Gives the shop a second to react before the dialog is read.
		TestUtil.runFor(1000);
		// With no purchases owned, the whole price of 10 is missing.
		assertEquals("You need 10", Shopping.text(shop, R.id.creditsRequired));
		// The dialog's OK leads to the codebucks shop.
		assertTrue(Shopping.open(shop, R.id.dialog_ok) instanceof CodebucksShopActivity);
	}
}
