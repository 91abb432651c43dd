/*
 * Checks the player's own shop: listing a scroll or a codemon at a price, cancelling a listing,
 * freeing a sold codemon's slot, and collecting a sale. Items are picked in another activity,
 * which follow opens and returnResult answers. setPrice then completes the listing. Sales by other
 * players are set up before the game starts, and the shopping center must count them before my
 * shop is opened.
 */
package net.brisavia.codemon.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.brisavia.codemon.CodeMonActivity;
import net.brisavia.codemon.CodemonListActivity;
import net.brisavia.codemon.R;
import net.brisavia.codemon.Shopping;
import net.brisavia.codemon.ShoppingCenterActivity;
import net.brisavia.codemon.TestUtil;
import net.brisavia.codemon.dao.CodemonDao;
import net.brisavia.codemon.dao.CodemonShopDao;
import net.brisavia.codemon.dao.SpellsDao;
import net.brisavia.codemon.dao.SpellsShopDao;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.inventory.ScrollActivity;
import net.brisavia.codemon.shops.fragments.MyShopCodemonsFragment;
import net.brisavia.codemon.shops.fragments.MyShopSpellsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyShopActivityTest {

	/**
	 * Reaches my shop through the shopping center.
	 */
	private static MyShopActivity openMyShop(CodeMonActivity game) throws Exception {
		return Shopping.open(Shopping.open(game, R.id.openMarketButton), R.id.myShop);
	}

	/**
	 * Types the price into the dialog and confirms it; whether the price is accepted is up to the
	 * shop.
	 */
	private static void setPrice(MyShopActivity shop, String price) throws Exception {
		((EditText) shop.findViewById(R.id.itemPrice)).setText(price);
		shop.findViewById(R.id.dialog_ok).performClick();
	}

	@Test
	public void listsAScrollAtAPriceAndCancelsIt() throws Exception {
		// a common ELEMENT_1 scroll
		Shopping.scan("000000000001");
		final MyShopActivity shop = openMyShop(Shopping.startGame());
		ListView slots = Shopping.list(shop, MyShopSpellsFragment.class);

		// Position 0 is the open slot, which leads to the scroll picker.
		slots.performItemClick(null, 0, 0);
		ScrollActivity scrolls = Shopping.follow(shop);
		Shopping.tapCommon(Shopping.list(scrolls, R.id.list), 0);
		// Hands the chosen scroll back to the shop, which then asks for a price.
		Shopping.returnResult(shop, scrolls);
		setPrice(shop, "5");
		// A price of 5 is refused with this toast; 50 is accepted next.
		assertEquals("The price is too low", ShadowToast.getTextOfLatestToast());
		setPrice(shop, "50");
		TestUtil.waitUntil("the listing", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both counts must change: the shop's total listings, and SpellsDao's selling
				// count for this scroll.
				return SpellsShopDao.getTotalSellingCount(shop) == 1
						&& SpellsDao.getSellingCount(shop, ModifierType.ELEMENT_1, Rarity.COMMON) == 1;
			}
		});
		// Gives the slot list time to refresh before its views are read.
		TestUtil.runFor(1000);

		// the open slot comes first, then the listing
		assertEquals("50", ((TextView) slots.getAdapter().getView(1, null, slots).findViewById(R.id.title)).getText().toString());
		// Tapping the listing and confirming cancels it, which puts both counts back to zero.
		slots.performItemClick(null, 1, 1);
		shop.findViewById(R.id.dialog_ok).performClick();
		TestUtil.waitUntil("the cancelled listing", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SpellsShopDao.getTotalSellingCount(shop) == 0
						&& SpellsDao.getSellingCount(shop, ModifierType.ELEMENT_1, Rarity.COMMON) == 0;
			}
		});
	}

	@Test
	public void listsACodemon() throws Exception {
		Shopping.scan("000000000000");
		final CodeMonActivity game = Shopping.startGame();
		// The scanned codemon must be in the collection before it can be picked to sell.
		TestUtil.waitUntil("the codemon in the collection", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return CodemonDao.getNumNormalCodemons(game) == 1;
			}
		});
		final MyShopActivity shop = openMyShop(game);

		// Tab index 2 holds the codemon slots.
		Shopping.tapTab(shop, 2);
		Shopping.list(shop, MyShopCodemonsFragment.class).performItemClick(null, 0, 0);
		CodemonListActivity collection = Shopping.follow(shop);
		ListView codemons = Shopping.list(collection, R.id.list);
		// Passes the adapter's own item id for row 0.
		codemons.performItemClick(null, 0, codemons.getAdapter().getItemId(0));
		Shopping.returnResult(shop, collection);
		setPrice(shop, "300");
		TestUtil.waitUntil("the codemon listing", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return CodemonShopDao.getTotalSellingCount(shop) == 1;
			}
		});
	}

	@Test
	public void aSoldCodemonFreesItsSlot() throws Exception {
		// three codemons in the three codemon slots, one of them sold
		Shopping.scanAndList("000000000000", 100);
		Shopping.scanAndList("000000000002", 100);
		Shopping.scanAndList("000000000003", 100);
		new Shopping.OtherPlayer("buyer").buys("codemon");
		final ShoppingCenterActivity market = Shopping.open(Shopping.startGame(), R.id.openMarketButton);
		// The sale must be counted before my shop opens, so that the slot list shows it.
		TestUtil.waitUntil("the sale", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return CodemonShopDao.getTotalSoldCount(market) == 1;
			}
		});
		MyShopActivity shop = Shopping.open(market, R.id.myShop);
		Shopping.tapTab(shop, 2);

		// the sold codemon comes first, then the open slot
		ListView slots = Shopping.list(shop, MyShopCodemonsFragment.class);
		// Row 1 is the open slot that the sale freed.
		View open = slots.getAdapter().getView(1, null, slots);
		assertEquals("Sell an item", ((TextView) open.findViewById(R.id.openChallengeMain)).getText().toString());
		slots.performItemClick(null, 1, 1);
		// Tapping the open slot leads to the collection, where a codemon is picked.
		assertTrue(Shopping.follow(shop) instanceof CodemonListActivity);
	}

	@Test
	public void collectingASaleAddsItsCreditsOnce() throws Exception {
		Shopping.scanAndList("000000000001", 50);
		new Shopping.OtherPlayer("buyer").buys("spell");
		// the shopping center finds out what sold
		final ShoppingCenterActivity market = Shopping.open(Shopping.startGame(), R.id.openMarketButton);
		TestUtil.waitUntil("the sale", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SpellsShopDao.getTotalSoldCount(market) == 1;
			}
		});
		final MyShopActivity shop = Shopping.open(market, R.id.myShop);

		// Tapping the sold spell in row 0 collects it.
		Shopping.list(shop, MyShopSpellsFragment.class).performItemClick(null, 0, 0);
		TestUtil.waitUntil("the credits", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// 200 credits plus the 50 the scroll sold for makes 250. The sale is gone
				// afterwards, so it pays only once.
				return SpellsShopDao.getTotalSoldCount(shop) == 0 && Shopping.text(shop, R.id.credits).equals("250");
			}
		});
	}
}
