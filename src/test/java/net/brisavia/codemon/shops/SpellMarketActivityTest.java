/*
 * Checks buying scrolls and blessings that other players list on the market. A listing is set up
 * before the game starts. It is found either through the list of scroll types or through the
 * blessing search. Each test waits for the offers to load before tapping one.
 */
package net.brisavia.codemon.shops;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.brisavia.codemon.R;
import net.brisavia.codemon.Shopping;
import net.brisavia.codemon.TestUtil;
import net.brisavia.codemon.dao.AurasDao;
import net.brisavia.codemon.dao.SpellsDao;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpellMarketActivityTest {

	/**
	 * Polls until the offer list holds exactly count rows.
	 */
	private static void waitForOffers(final ListView offers, final int count) throws Exception {
		TestUtil.waitUntil(count + " offers", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return offers.getAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void buysAScrollAnotherPlayerSells() throws Exception {
		// a common ELEMENT_1 scroll
		new Shopping.OtherPlayer("seller").sells("000000000001", 50);

		SpellMarketActivity scrolls = Shopping.open(Shopping.open(Shopping.startGame(), R.id.openMarketButton), R.id.scrollsShop);
		// Taps row 0 of the common scrolls to open the offers for that scroll.
		Shopping.tapCommon(Shopping.list(scrolls, R.id.list), 0);
		final SpellListingActivity listing = Shopping.follow(scrolls);
		ListView offers = Shopping.list(listing, R.id.list);
		waitForOffers(offers, 1);
		// The offer shows the seller's price of 50.
		assertEquals("50", ((TextView) offers.getAdapter().getView(0, null, offers).findViewById(R.id.title)).getText().toString());
		offers.performItemClick(null, 0, 0);
		listing.findViewById(R.id.dialog_ok).performClick();

		TestUtil.waitUntil("the scroll", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The scroll arrives, and 200 credits minus the price of 50 leaves 150.
				return SpellsDao.getCount(listing, ModifierType.ELEMENT_1, Rarity.COMMON) == 1 && Shopping.text(listing, R.id.credits).equals("150");
			}
		});
	}

	@Test
	public void searchFindsBlessingsOfAnyRarityAndTellsWhenOneIsGone() throws Exception {
		// an uncommon DEFENSE blessing
		new Shopping.OtherPlayer("seller").sells("000000000017", 20);

		AuraMarketActivity blessings = Shopping.open(Shopping.open(Shopping.startGame(), R.id.openMarketButton), R.id.blessShop);
		blessings.findViewById(R.id.shopSearchButton).performClick();
		ListView found = Shopping.list(blessings, R.id.shopResultsList);
		waitForOffers(found, 1);

		// The rival buys the blessing after it is found but before the player confirms, so the
		// listing is gone when the purchase is tried.
		new Shopping.OtherPlayer("rival").buys("aura");
		found.performItemClick(null, 0, 0);
		blessings.findViewById(R.id.dialog_ok).performClick();
		TestUtil.waitUntil("the refusal", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "This listing is gone".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The refused purchase adds no blessing and keeps all 200 credits.
		assertEquals(0, AurasDao.getCount(blessings, ModifierType.DEFENSE, Rarity.UNCOMMON));
		assertEquals("200", Shopping.text(blessings, R.id.credits));
	}
}
