/*
 * Checks the account transfer reached through profile settings. With enough codebucks the transfer
 * screen finishes, the local codemons are deleted and the picked player's server sync then
 * contains codemons. With too few, a not-enough-codebucks dialog appears and nothing moves.
 * openTransfer walks the whole path from the profile to the confirmation dialog and presses OK,
 * leaving each test to wait for or inspect the outcome. codemons counts rows in the codemon
 * content provider.
 */
package net.brisavia.codemon.players;

import static net.brisavia.codemon.players.OtherPlayersTest.list;
import static net.brisavia.codemon.players.ProfileActivityTest.follow;
import static net.brisavia.codemon.players.ProfileActivityTest.openProfile;
import static net.brisavia.codemon.players.ProfileActivityTest.player;
import static net.brisavia.codemon.players.ProfileActivityTest.startGame;
import static net.brisavia.codemon.players.ProfileActivityTest.text;
import static net.brisavia.codemon.players.achievements.AchievementsTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.util.concurrent.Callable;

import net.brisavia.codemon.CodeMonActivity;
import net.brisavia.codemon.R;
import net.brisavia.codemon.TestUtil;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.provider.CodeMons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransferAccountTest {

	@Test
	public void theAccountGoesToThePlayerPickedAndTheLocalCodemonsGo() throws Exception {
		// player returns the value later sent as that player's auth_token, so the server can be
		// queried as the recipient.
		final String misty = player("Misty");
		// 25 codebucks bought in the store
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("iab.payload.codebucks_25", "paid").commit();
		// The stored payload matches the one given to the billing stub; the wait below then holds
		// until the logged-in user shows exactly 25 codebucks.
		IInAppBillingService.Stub.addPurchaseForTest("codebucks_25", "paid");
		CodeMonActivity main = startGame();
		TestUtil.waitUntil("codebucks bought", new Callable<Boolean>() {
			public Boolean call() {
				return ApiFactory.getInstance().getLoggedInUser().getCodebucks() == 25;
			}
		});
		scan(main, "4006381333931");
		// One scan adds exactly one local codemon, which gives the transfer something to delete.
		assertEquals(1, codemons(main));

		final Activity transfer = openTransfer(main);
		// The transfer screen finishing is the only signal of success that is waited on.
		TestUtil.waitUntil("transferred", new Callable<Boolean>() {
			public Boolean call() {
				return transfer.isFinishing();
			}
		});
		assertEquals(0, codemons(main));
		// The recipient's sync reply now includes codemon entries.
		assertTrue(TestUtil.post("codemons/sync", "auth_token", misty, "codemonsSync", "").contains("<synccodemon "));
	}

	@Test
	public void underTwentyCodebucksTheBuyCodebucksDialogComesInstead() throws Exception {
		final String misty = player("Misty");
		CodeMonActivity main = startGame();
		scan(main, "4006381333931");
		Activity transfer = openTransfer(main);
		// A fixed run instead of a wait, because the expected outcome is that nothing happens.
		TestUtil.runFor(500);
		assertEquals(transfer.getString(R.string.not_enough_codebucks), text(transfer, R.id.dialog_title));
		assertFalse(transfer.isFinishing());
		assertEquals(1, codemons(main));
		// The recipient received no codemons.
		assertFalse(TestUtil.post("codemons/sync", "auth_token", misty, "codemonsSync", "").contains("<synccodemon "));
	}

	private static Activity openTransfer(CodeMonActivity main) throws Exception {
		Activity profile = openProfile(main);
		shadowOf(profile).clickMenuItem(R.id.menu_profile_settings);
		PreferenceActivity settings = (PreferenceActivity) follow(profile);
		settings.findPreference("transfer_account").performClick(settings.getPreferenceScreen());
		final Activity transfer = follow(settings);
		((TextView) transfer.findViewById(R.id.userListFilter)).setText("mis");
		transfer.findViewById(R.id.userListSearch).performClick();
		final ListView found = list(transfer, R.id.userListView);
		TestUtil.waitUntil("found", new Callable<Boolean>() {
			public Boolean call() {
				return found.getChildCount() == 1;
			}
		});
		found.performItemClick(found.getChildAt(0), 0, 0);
		// Clicking the row must raise the confirmation question before OK can be pressed.
		assertEquals(transfer.getString(R.string.transfer_account_question), text(transfer, R.id.dialog_title));
		transfer.findViewById(R.id.dialog_ok).performClick();
		return transfer;
	}

	private static int codemons(Activity a) {
		// A null projection and a null selection count every codemon row; the cursor is closed
		// before returning.
		Cursor c = a.getContentResolver().query(CodeMons.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
