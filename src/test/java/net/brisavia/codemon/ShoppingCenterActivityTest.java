/*
 * Robolectric test of the shopping center screen. Before the game is started, the player lists
 * what barcode 000000000001 gives at price 50, and another player on the server buys a spell. The
 * market must then show its sold badge and a sold count of 1. After that, each tile is tapped and
 * must start its own shop screen.
 */
package net.brisavia.codemon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.util.concurrent.Callable;

import net.brisavia.codemon.dao.SpellsShopDao;
import net.brisavia.codemon.shops.AuraMarketActivity;
import net.brisavia.codemon.shops.CodebucksShopActivity;
import net.brisavia.codemon.shops.CodemonMarketActivity;
import net.brisavia.codemon.shops.CreditsShopActivity;
import net.brisavia.codemon.shops.ItemShopActivity;
import net.brisavia.codemon.shops.MyShopActivity;
import net.brisavia.codemon.shops.PotionShopActivity;
import net.brisavia.codemon.shops.SpellMarketActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCenterActivityTest {

	/**
	 * TILES and SHOPS are paired by index: tapping tile i must start shop i, so both arrays must
	 * keep the same length and order.
	 */
	private static final int[] TILES = { R.id.potionsShop, R.id.blessShop, R.id.scrollsShop, R.id.codemonShop, R.id.myShop,
			R.id.itemsShop, R.id.creditsShop, R.id.tShirtShop };
	private static final Class<?>[] SHOPS = { PotionShopActivity.class, AuraMarketActivity.class, SpellMarketActivity.class,
			CodemonMarketActivity.class, MyShopActivity.class, ItemShopActivity.class, CreditsShopActivity.class,
			CodebucksShopActivity.class };

	@Test
	public void showsWhatSoldAndOpensEachShop() throws Exception {
		Shopping.scanAndList("000000000001", 50);
		// The buyer logs in on its own device, so it buys the player's listing as a different
		// user.
		new Shopping.OtherPlayer("buyer").buys("spell");

		final ShoppingCenterActivity market = Shopping.open(Shopping.startGame(), R.id.openMarketButton);
		// The badge appears only after the market has learned of the sale from the server, so the
		// test polls for it.
		TestUtil.waitUntil("the sold badge", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return market.findViewById(R.id.myShopBadge).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(1, SpellsShopDao.getTotalSoldCount(market));

		for (int i = 0; i < TILES.length; i++) {
			market.findViewById(TILES[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass of the loop sees
			// only the screen its own tap started.
			assertEquals(SHOPS[i].getName(), shadowOf(market).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
