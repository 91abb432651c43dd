/*
 * Checks buying potions with credits, and the shortfall shown when credits are too few, which
 * leads to the credits shop. The player starts with 200 credits.
 */
package net.brisavia.codemon.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;

import java.util.concurrent.Callable;

import net.brisavia.codemon.R;
import net.brisavia.codemon.Shopping;
import net.brisavia.codemon.TestUtil;
import net.brisavia.codemon.dao.PotionsDao;
import net.brisavia.codemon.game.PotionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PotionShopActivityTest {

	private PotionShopActivity openPotionShop() throws Exception {
		return Shopping.open(Shopping.open(Shopping.startGame(), R.id.openMarketButton), R.id.potionsShop);
	}

	private void tapPotion(PotionShopActivity shop, int position) {
		ListView list = (ListView) shop.findViewById(R.id.marketListing);
		list.performItemClick(null, position, 0);
	}

	@Test
	public void buyingAPotionRaisesThePotionsAndLowersTheCredits() throws Exception {
		final PotionShopActivity shop = openPotionShop();
		assertEquals("200", Shopping.text(shop, R.id.credits));

		tapPotion(shop, 0);
		shop.findViewById(R.id.dialog_ok).performClick();
		TestUtil.waitUntil("the potion", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// One Healing1 costs 100, taking the credits from 200 to 100.
				return PotionsDao.getNumPotions(shop, PotionType.Healing1) == 1 && Shopping.text(shop, R.id.credits).equals("100");
			}
		});
	}

	@Test
	public void tooFewCreditsOfferCredits() throws Exception {
		PotionShopActivity shop = openPotionShop();

		// Healing2 costs 250
		tapPotion(shop, 1);
		// 250 minus the 200 on hand leaves 50 missing.
		assertEquals("You need 50", Shopping.text(shop, R.id.creditsRequired));
		shop.findViewById(R.id.dialog_cancel).performClick();
		// Lets the dialog close before the next tap.
		TestUtil.runFor(1000);

		// five Healing1 cost 500
		tapPotion(shop, 0);
		((Spinner) shop.findViewById(R.id.spinner_amount)).setSelection(1);
		shop.findViewById(R.id.dialog_ok).performClick();
		TestUtil.runFor(1000);
		// 500 minus 200 leaves 300 missing, and no potion is added.
		assertEquals("You need 300", Shopping.text(shop, R.id.creditsRequired));
		// The dialog's OK leads to the credits shop.
		assertTrue(Shopping.open(shop, R.id.dialog_ok) instanceof CreditsShopActivity);
		assertEquals(0, PotionsDao.getNumPotions(shop, PotionType.Healing1));
	}
}
