/*
 * Checks healing and blessing of caught codemons under Robolectric. Items come from building
 * ScanResultActivity with barcodes and from buying a potion through ApiFactory. The detail
 * screen's heal and bless buttons start a picker for result; the test taps a slot in that picker,
 * feeds the picker's result back to the detail screen and then polls the database. The last test
 * rewrites life and last-heal time through the content provider and runs HealCodemonsTask
 * directly.
 */
package net.brisavia.codemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import java.util.concurrent.Callable;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.ShopApi;
import net.brisavia.codemon.dao.AurasDao;
import net.brisavia.codemon.dao.PotionsDao;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.PotionType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.inventory.BlessActivity;
import net.brisavia.codemon.inventory.PotionActivity;
import net.brisavia.codemon.provider.CodeMons;
import net.brisavia.codemon.scanresult.ScanResultActivity;
import net.brisavia.codemon.shops.PotionShopActivity;
import net.brisavia.codemon.ui.ServerListHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HealingTest {

	@Test
	public void aHealingPotionChosenOnTheDetailScreenRestoresLife() throws Exception {
		CodeMonActivity main = start();
		catchItems(main, "1001");
		// The listener callbacks are empty; the wait below checks the local potion count instead.
		ApiFactory.getInstance().purchasePotion("Healing1", 1, new ShopApi.PotionShopListener() {
			public void onPurchaseCompleted() {
			}

			public void onError(String message) {
			}
		});
		waitUntil("the potion", new Callable<Boolean>() {
			public Boolean call() {
				return PotionsDao.getNumPotions(Application.getContext(), PotionType.Healing1) == 1;
			}
		});
		// With no selection, every codemon's current life is set to 5, which leaves room for the
		// potion to restore.
		update("current_life", 5);
		CodemonDetailActivity detail = detail(main);

		detail.findViewById(R.id.codemon_heal).performClick();
		PotionActivity potions = open(detail, PotionActivity.class);
		// Picks the common slot of row 0, which holds the one Healing1 potion.
		slot(potions, 0, R.id.commonSlotOverlay).performClick();
		returnResult(potions, detail);
		// Read before the wait so that max life is known, since healing does not change it.
		final Codemon codemon = codemon();
		waitUntil("the healing", new Callable<Boolean>() {
			public Boolean call() {
				return codemon().getCurrentLife() == codemon.getMaxLife();
			}
		});
		assertEquals("Life is now " + codemon.getMaxLife(), ShadowToast.getTextOfLatestToast());
		// The single potion was used up.
		assertEquals(0, PotionsDao.getNumPotions(detail, PotionType.Healing1));
		// the emptied row stays, and a battle offers no healing from it
		assertFalse(PotionsDao.hasHealingPotions(detail));
	}

	@Test
	public void anAuraChosenOnTheDetailScreenBlessesTheCodemon() throws Exception {
		CodeMonActivity main = start();
		// a codemon and a common ELEMENT_5 aura
		catchItems(main, "1001", "1006");
		CodemonDetailActivity detail = detail(main);

		detail.findViewById(R.id.codemonBless).performClick();
		BlessActivity auras = open(detail, BlessActivity.class);
		// The row index is ELEMENT_5's ordinal, so aura rows are looked up in ModifierType order.
		slot(auras, ModifierType.ELEMENT_5.ordinal(), R.id.commonSlotOverlay).performClick();
		returnResult(auras, detail);
		waitUntil("the blessing", new Callable<Boolean>() {
			public Boolean call() {
				return codemon().isBlessed();
			}
		});
		assertEquals(ModifierType.ELEMENT_5, codemon().getBlessType());
		// Blessing used up the one common ELEMENT_5 aura.
		assertEquals(0, AurasDao.getCount(detail, ModifierType.ELEMENT_5, Rarity.COMMON));
	}

	@Test
	public void withoutPotionsHealOpensThePotionShop() throws Exception {
		CodeMonActivity main = start();
		catchItems(main, "1001");
		CodemonDetailActivity detail = detail(main);

		detail.findViewById(R.id.codemon_heal).performClick();
		assertEquals(PotionShopActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void timeHealsOneLifeEveryFiveMinutesButNotOnAChallenge() throws Exception {
		CodeMonActivity main = start();
		catchItems(main, "1001", "1002");
		ContentValues values = new ContentValues();
		values.put("current_life", 5);
		// The last heal was 21 minutes ago; at one life per five minutes that gives 4 lives, so
		// life goes from 5 to 9.
		values.put("last_heal_timestamp", System.currentTimeMillis() - 21 * 60000L);
		main.getContentResolver().update(CodeMons.CONTENT_URI, values, null, null);
		values.clear();
		values.put("challenge_id", "7");
		// Only the codemon with the highest globalId is put on a challenge, and it stays at 5.
		main.getContentResolver().update(CodeMons.CONTENT_URI, values, "globalId = (SELECT MAX(globalId) FROM codemons)", null);

		new HealCodemonsTask(main.getContentResolver()).run();
		// Rows are ordered by globalId, so the first is the healed codemon and the second is the
		// one on the challenge.
		Cursor rows = main.getContentResolver().query(CodeMons.CONTENT_URI, null, null, null, "globalId");
		rows.moveToFirst();
		assertEquals(9, rows.getInt(rows.getColumnIndex("current_life")));
		rows.moveToNext();
		assertEquals(5, rows.getInt(rows.getColumnIndex("current_life")));
		rows.close();
	}

	private static CodeMonActivity start() throws Exception {
		CodeMonActivity main = Robolectric.buildActivity(CodeMonActivity.class).setup().get();
		TestUtil.runFor(3000);
		return main;
	}

	private static void catchItems(CodeMonActivity main, String... barcodes) throws Exception {
		for (final String barcode : barcodes) {
			// Each scan finishes before the next one starts, and the wait ends once
			// ScanResultActivity shows its scan_more view.
			final Activity scan = Robolectric.buildActivity(ScanResultActivity.class, new Intent(main, ScanResultActivity.class)
					.putExtra(ScanResultActivity.EXTRA_BARCODE, barcode)).setup().get();
			waitUntil("the scan of " + barcode, new Callable<Boolean>() {
				public Boolean call() {
					return scan.findViewById(R.id.scan_more) != null;
				}
			});
		}
	}

	private static Codemon codemon() {
		// Loads the first codemon by globalId, which is the one every test acts on, and closes the
		// cursor afterwards.
		Cursor row = Application.getContext().getContentResolver().query(CodeMons.CONTENT_URI, null, null, null, "globalId");
		row.moveToFirst();
		Codemon codemon = Codemon.loadFromCurrentCursor(row, Application.getContext());
		row.close();
		return codemon;
	}

	private static void update(String column, int value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		// With no selection, the value goes into every codemon row.
		Application.getContext().getContentResolver().update(CodeMons.CONTENT_URI, values, null, null);
	}

	private static CodemonDetailActivity detail(CodeMonActivity main) {
		// Opens the detail screen directly for the first codemon instead of going through the
		// list.
		Intent intent = new Intent(main, CodemonDetailActivity.class).putExtra(CodemonDetailActivity.EXTRAS_CODEMON_ID, codemon().getId());
		return Robolectric.buildActivity(CodemonDetailActivity.class, intent).setup().get();
	}

	private static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
		// peek leaves the for-result intent in place, so returnResult can take it later when
		// routing the answer.
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// A short run lets the rack fill before its slots are read.
		TestUtil.runFor(200);
		return activity;
	}

	/**
	 * The slot of a rack row, as the player sees it.
	 */
	private static View slot(Activity rack, int row, int slot) {
		ListView list = (ListView) ((ServerListHandler) rack.findViewById(R.id.list)).getChildAt(0);
		// Builds a fresh row view from the adapter instead of reading one off the screen, so the
		// row does not have to be laid out.
		return list.getAdapter().getView(row, null, list).findViewById(slot);
	}

	private static void returnResult(Activity from, Activity to) {
		// The pick must have made the picker finish itself.
		assertEquals(true, from.isFinishing());
		// Delivers the picker's result code and intent to the detail screen as the answer to the
		// request it started.
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
	}

	private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		TestUtil.waitUntil(what, condition);
	}
}
