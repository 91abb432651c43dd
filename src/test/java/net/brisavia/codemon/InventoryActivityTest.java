/*
 * Checks the inventory screen and its select mode under Robolectric. fillTheRacks scans two
 * barcodes through Shopping, buys two Healing1 potions and waits for them to be stored. Tests then
 * read row views built straight from each rack's adapter. One test browses the racks and a
 * scroll's detail through to the market; the other starts BlessActivity and PotionActivity in
 * select mode and reads the result each one sets when a row is tapped.
 */
package net.brisavia.codemon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.ShopApi;
import net.brisavia.codemon.dao.PotionsDao;
import net.brisavia.codemon.game.PotionType;
import net.brisavia.codemon.inventory.AurasInventoryFragment;
import net.brisavia.codemon.inventory.BlessActivity;
import net.brisavia.codemon.inventory.PotionActivity;
import net.brisavia.codemon.inventory.PotionsFragment;
import net.brisavia.codemon.inventory.SpellsInventoryFragment;
import net.brisavia.codemon.shops.SpellListingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InventoryActivityTest {

	/**
	 * A common ELEMENT_1 scroll, a common ELEMENT_5 blessing and two small healing potions.
	 */
	private static void fillTheRacks() throws Exception {
		Shopping.scan("000000000001");
		Shopping.scan("000000000007");
		ApiFactory.getInstance().purchasePotion("Healing1", 2, new ShopApi.PotionShopListener() {
			@Override
			public void onPurchaseCompleted() {
			}

			@Override
			public void onError(String message) {
			}
		});
		TestUtil.waitUntil("the potions", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The purchase callbacks are empty, so this polls the local count until both
				// potions are stored.
				return PotionsDao.getNumPotions(Application.getContext(), PotionType.Healing1) == 2;
			}
		});
	}

	private static String commonAmount(ListView rack, int position) {
		// Builds the row view fresh from the adapter and reads its common-amount label, so the row
		// does not need to be on screen.
		return ((TextView) rack.getAdapter().getView(position, null, rack).findViewById(R.id.commonAmount)).getText().toString();
	}

	@Test
	public void showsTheRacksAndAnItemsDetail() throws Exception {
		fillTheRacks();
		InventoryActivity inventory = Shopping.open(Shopping.startGame(), R.id.showInventoryButton);
		Shopping.tapTab(inventory, 2);

		// Row 4 of the aura rack holds the single ELEMENT_5 blessing.
		assertEquals("1", commonAmount(Shopping.list(inventory, AurasInventoryFragment.class), 4));
		assertEquals("2", commonAmount(Shopping.list(inventory, PotionsFragment.class), 0));
		ListView scrolls = Shopping.list(inventory, SpellsInventoryFragment.class);
		assertEquals("1", commonAmount(scrolls, 0));

		Shopping.tapCommon(scrolls, 0);
		// The scroll's detail counts one owned and none offered on the market.
		assertEquals("Owned: 1", Shopping.text(inventory, R.id.owned));
		assertEquals("For sale: 0", Shopping.text(inventory, R.id.selling));
		SpellListingActivity market = Shopping.open(inventory, R.id.buttonGoToMorket);
		// The market opens narrowed to the tapped item's modifier type, which it receives as an
		// extra.
		assertEquals("ELEMENT_1", market.getIntent().getStringExtra("inventory.detail.modifiertype.string"));
	}

	@Test
	public void selectModeHandsTheChosenItemBack() throws Exception {
		fillTheRacks();
		// The action.select extra makes the rack act as a picker that hands back the tapped item.
		Intent blessing = new Intent(Application.getContext(), BlessActivity.class).putExtra("params.inventory.action", "action.select");
		Activity picker = Robolectric.buildActivity(BlessActivity.class, blessing).setup().get();
		Shopping.tapCommon(Shopping.list(picker, R.id.list), 4);
		// Tapping row 4 finishes with RESULT_OK and returns the modifier type and rarity as
		// strings.
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("ELEMENT_5", shadowOf(picker).getResultIntent().getStringExtra("net.brisavia.codemon.modifiertype.string"));
		assertEquals("COMMON", shadowOf(picker).getResultIntent().getStringExtra("net.brisavia.codemon.rarity.string"));

		Intent heal = new Intent(Application.getContext(), PotionActivity.class).putExtra("params.inventory.action", "action.select");
		picker = Robolectric.buildActivity(PotionActivity.class, heal).setup().get();
		Shopping.tapCommon(Shopping.list(picker, R.id.list), 0);
		// The potion picker returns the potion type name under its own key.
		assertEquals("Healing1", shadowOf(picker).getResultIntent().getStringExtra("return.param.type"));
	}
}
