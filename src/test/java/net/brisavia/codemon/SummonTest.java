/*
 * Robolectric tests of the arcane summon, which turns two pure codemons into one arcane codemon.
 * summon() first records an in-app purchase of the given pack, then starts the game and catches
 * the codemons of barcodes 1004 and 1019. It picks each of them on the summon screen through a
 * list screen, taps the given summon button and returns the action screen that follows. A special
 * summon paid with the codebucks pack must leave one arcane codemon and open its detail screen. A
 * failed basic summon paid with credits must keep both codemons and show the retry buttons.
 */
package net.brisavia.codemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;

import java.util.concurrent.Callable;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.dao.CodemonDao;
import net.brisavia.codemon.provider.CodeMons;
import net.brisavia.codemon.scanresult.ScanResultActivity;
import net.brisavia.codemon.ui.ServerListHandler;
import net.brisavia.codemon.util.CodemonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SummonTest {

	@Test
	public void aSpecialSummonTurnsTwoPureCodemonsIntoAnArcaneOne() throws Exception {
		// The codebucks_25 pack pays for the special summon; the last assertion shows the summon
		// uses up all of its codebucks.
		final ArcaneSummonActionActivity action = summon("codebucks_25", R.id.summonWithSpecialSummon);
		TestUtil.waitUntil("the new codemon's detail", new Callable<Boolean>() {
			public Boolean call() {
				return action.isFinishing();
			}
		});
		// The action screen finishes by starting the new codemon's detail screen, whose id extra
		// must be that of the only remaining row.
		Intent detail = shadowOf(action).getNextStartedActivity();
		assertEquals(CodemonDetailActivity.class.getName(), detail.getComponent().getClassName());
		Cursor rows = action.getContentResolver().query(CodeMons.CONTENT_URI, null, null, null, null);
		// Exactly one row means both pure codemons were used up and only the arcane one remains.
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals(detail.getStringExtra(CodemonDetailActivity.EXTRAS_CODEMON_ID), rows.getString(rows.getColumnIndex("_id")));
		// the pure codemons of elements 3 and 0 give the arcane race 0/3
		assertEquals(0, rows.getInt(rows.getColumnIndex("element_primary")));
		assertEquals(3, rows.getInt(rows.getColumnIndex("element_secondary")));
		rows.close();
		assertEquals(1, CodemonDao.getNumArcaneCodemons(action));
		// The race of elements 3 and 0 is now recorded as known.
		assertTrue(CodemonUtils.isArcaneRaceKnown(action, 3, 0));
		assertEquals(0, ApiFactory.getInstance().getLoggedInUser().getCodebucks());
	}

	@Test
	public void aFailedBasicSummonKeepsTheCodemonsAndOffersARetry() throws Exception {
		// With the credits pack, the basic summon is expected to fail here, so the action screen
		// offers a retry instead of finishing.
		final ArcaneSummonActionActivity action = summon("credits_50000", R.id.summonWithBasicSummon);
		TestUtil.waitUntil("the retry", new Callable<Boolean>() {
			public Boolean call() {
				return action.findViewById(R.id.arcane_retry_buttons).getVisibility() == View.VISIBLE;
			}
		});
		// Both pure codemons are still there and no arcane codemon was made.
		assertEquals(2, CodemonDao.getNumNormalCodemons(action));
		assertEquals(0, CodemonDao.getNumArcaneCodemons(action));
		assertEquals(200, ApiFactory.getInstance().getLoggedInUser().getCredits());
	}

	/**
	 * With a bought pack, catches the pure codemons of barcodes 1004 (element 3) and 1019 (element
	 * 0), picks them on the summon screen and summons.
	 */
	private static ArcaneSummonActionActivity summon(String pack, int button) throws Exception {
		// The payload "p" is saved under the pack's preference key and matches the payload of the
		// purchase handed to the billing stub. Both are in place before the game starts.
		PreferenceManager.getDefaultSharedPreferences(Application.getContext()).edit().putString("iab.payload." + pack, "p").commit();
		IInAppBillingService.Stub.addPurchaseForTest(pack, "p");
		final CodeMonActivity main = Robolectric.buildActivity(CodeMonActivity.class).setup().get();
		TestUtil.runFor(3000);
		for (String barcode : new String[] { "1004", "1019" }) {
			Robolectric.buildActivity(ScanResultActivity.class, new Intent(main, ScanResultActivity.class)
					.putExtra(ScanResultActivity.EXTRA_BARCODE, barcode)).setup();
		}
		// The codemon count waits for both scans. The sum above 200 waits until the bought pack
		// has been added to the user's credits or codebucks.
		TestUtil.waitUntil("the codemons and the pack", new Callable<Boolean>() {
			public Boolean call() {
				return CodemonDao.getNumNormalCodemons(main) == 2 && ApiFactory.getInstance().getLoggedInUser().getCredits()
						+ ApiFactory.getInstance().getLoggedInUser().getCodebucks() > 200;
			}
		});

		main.findViewById(R.id.summonButton).performClick();
		// open only peeks at the started intent, so the intent stays queued.
		ArcaneSummonActivity summon = (ArcaneSummonActivity) open(main);
		pick(summon, R.id.arcane_initial_codemon_1);
		pick(summon, R.id.arcane_initial_codemon_2);
		// button chooses which summon is paid for: special or basic.
		summon.findViewById(button).performClick();
		return (ArcaneSummonActionActivity) open(summon);
	}

	/**
	 * This taps an empty slot, opens the list of pure codemons, picks the first row and hands the
	 * list's result back to the summon screen, as Android would.
	 */
	private static void pick(ArcaneSummonActivity summon, int slot) throws Exception {
		summon.findViewById(slot).performClick();
		final Activity list = open(summon);
		TestUtil.waitUntil("the pure codemons", new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).getVisibility() == View.VISIBLE;
			}
		});
		// Tapping the first row makes the list screen set its result code and result intent.
		rows(list).performItemClick(null, 0, rows(list).getItemIdAtPosition(0));
		// Because open only peeked, the request for this list is still queued.
		// getNextStartedActivityForResult takes it together with its request code, which
		// receiveResult needs to match the answer to the request.
		shadowOf(summon).receiveResult(shadowOf(summon).getNextStartedActivityForResult().intent, shadowOf(list).getResultCode(),
				shadowOf(list).getResultIntent());
	}

	private static ListView rows(Activity list) {
		// The list sits as the first child of the ServerListHandler view.
		return (ListView) ((ServerListHandler) list.findViewById(R.id.list)).getChildAt(0);
	}

	private static Activity open(Activity from) throws Exception {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		// 200 ms of clock and real time let the new screen run the work it posts on start.
		TestUtil.runFor(200);
		return activity;
	}
}
