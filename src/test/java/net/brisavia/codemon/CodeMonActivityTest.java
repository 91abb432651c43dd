/*
 * Drives the main game screen under Robolectric against the test server held in
 * TestApplication.sServer, which counts the requests made to it. Every test restarts the activity
 * through start, which first tears down the previous controller, so a later start sees whatever
 * the earlier one left in preferences and the database. The tests cover the first login and sync,
 * the buttons and menu items that open other screens, the once-a-day reward, and a start with the
 * server stopped.
 */
package net.brisavia.codemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;

import java.util.concurrent.Callable;

import net.brisavia.codemon.challenges.CodiseumActivity;
import net.brisavia.codemon.codebook.CodebookWithArcaneActivity;
import net.brisavia.codemon.dao.CodemonDao;
import net.brisavia.codemon.dao.PotionsDao;
import net.brisavia.codemon.game.PotionType;
import net.brisavia.codemon.help.HelpActivity;
import net.brisavia.codemon.players.ProfileActivity;
import net.brisavia.codemon.players.PushPreferencesActivity;
import net.brisavia.codemon.quest.QuestActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CodeMonActivityTest {

	/**
	 * The login token is read under this key, and the first test compares it across restarts to
	 * show the same login is kept.
	 */
	private static final String TOKEN = "pref.api.plattysoft,token,string";

	private ActivityController<CodeMonActivity> mGame;

	@After
	public void close() {
		// Runs after each test, and every test calls start at least once, so mGame is set by then.
		mGame.pause().stop().destroy();
	}

	@Test
	public void startLogsInSyncsAndOpensTheDashboard() throws Exception {
		CodeMonActivity activity = start();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		String token = prefs.getString(TOKEN, null);
		assertNotNull(token);
		assertEquals(Application.getCurrentAppVersion(), prefs.getInt("pref.current.user.lastversion.int", 0));
		assertEquals(1, TestApplication.sServer.requests("getKey.php"));
		// A first start makes one getKey.php call and one syncFromVersion.php call.
		assertEquals(1, TestApplication.sServer.requests("syncFromVersion.php"));
		// no codemons yet
		assertFalse(activity.findViewById(R.id.showChallengesButton).isEnabled());
		assertFalse(activity.findViewById(R.id.codemonListButton).isEnabled());
		assertOpens(activity, R.id.questButton, QuestActivity.class);
		assertOpens(activity, R.id.viewProfileButton, ProfileActivity.class);
		assertOpens(activity, R.id.summonButton, ArcaneSummonActivity.class);
		assertOpens(activity, R.id.openMarketButton, ShoppingCenterActivity.class);
		assertOpens(activity, R.id.showInventoryButton, InventoryActivity.class);
		click(activity, R.id.scanButton);
		// the camera has no autofocus: a warning first
		assertOpens(activity, R.id.dialog_ok, CaptureActivity.class);
		shadowOf(activity).clickMenuItem(R.id.menu_profile_settings);
		assertEquals(PushPreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.menu_help);
		assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// meanwhile a codemon of the player's came to the server and another player wrote to them
		TestUtil.post("reward/claim", "questCode=Scan_Something&auth_token=" + token);
		// A second device id gets a separate token, and that token signs the message sent below.
		String other = TestUtil.attr(TestUtil.post("getKey.php", "deviceId=another"), "token", "value");
		TestUtil.post("message/send", "message_body=Hi&message_rcpt=" + prefs.getString("pref.current.user.username.string", null) + "&auth_token="
				+ other);

		activity = start();
		// The unread count reaching 1 shows that this start picked up the other player's message.
		waitForPref(prefs, "pref.num.unread.inboc.int", 1);
		assertEquals(token, prefs.getString(TOKEN, null));
		// the other player's only
		assertEquals(2, TestApplication.sServer.requests("getKey.php"));
		// The sync count stays at 1, so the second start did not call syncFromVersion.php again.
		assertEquals(1, TestApplication.sServer.requests("syncFromVersion.php"));
		// The codemon claimed on the server is now stored locally, which enables the two buttons
		// that were disabled at first.
		assertTrue(CodemonDao.haveCodemons(activity));
		assertOpens(activity, R.id.showChallengesButton, CodiseumActivity.class);
		assertOpens(activity, R.id.codemonListButton, CodebookWithArcaneActivity.class);
	}

	@Test
	public void theDailyRewardShowsOnceADay() throws Exception {
		start();
		// Moves the server to a new day, so the next start counts as a new day.
		TestApplication.sServer.passDay();
		final CodeMonActivity activity = start();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// the reply to battle/player carries it; it shows when the splash ends or at the next resume
		waitForPref(prefs, "pref.reward.date.string", null);
		// Pausing and resuming gives the reward its chance to show if the splash has already
		// ended.
		mGame.pause().resume();
		TestUtil.waitUntil("the reward shows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.findViewById(R.id.rewardDescription) != null;
			}
		});
		assertEquals("1 days in a row!", ((TextView) activity.findViewById(R.id.rewardDescription)).getText().toString());
		assertEquals(1, PotionsDao.getNumPotions(activity, PotionType.Healing1));

		// A third start on the same day.
		CodeMonActivity later = start();
		TestUtil.waitUntil("battle/player", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for that start's battle/player call before resuming, so the check below
				// runs after its reply.
				return TestApplication.sServer.requests("battle/player") == 4;
			}
		});
		mGame.pause().resume();
		// 2.5 seconds of run time leave room for the reward to appear, and it must not appear
		// because it was already shown today.
		TestUtil.runFor(2500);
		assertNull(later.findViewById(R.id.rewardDescription));
	}

	@Test
	public void withoutTheServerTheGameStartsAndLogsTheNetworkError() throws Exception {
		start();
		// The server is stopped only after a first start, so the second start runs without the
		// network.
		TestApplication.sServer.stop();
		CodeMonActivity activity = start();
		assertTrue(activity.findViewById(R.id.scanButton).isShown());
		boolean logged = false;
		// The test passes if any item under the "Error:" tag carries the network-error string.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Error:")) {
			logged |= item.msg.equals(activity.getString(R.string.network_error));
		}
		assertTrue(logged);
	}

	private CodeMonActivity start() throws Exception {
		if (mGame != null) {
			// Tears down the running activity first, so only one game screen is alive at a time.
			close();
		}
		mGame = TestUtil.startGame();
		return mGame.get();
	}

	/**
	 * Waits until the preference holds the value, or is there at all for a null value.
	 */
	private static void waitForPref(final SharedPreferences prefs, final String key, final Object value) throws Exception {
		TestUtil.waitUntil(key, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A null value only waits for the key to exist, because the reward date cannot be
				// known beforehand.
				return value == null ? prefs.contains(key) : value.equals(prefs.getAll().get(key));
			}
		});
	}

	private static void click(Activity activity, int id) {
		assertTrue(shadowOf((View) activity.findViewById(id)).checkedPerformClick());
	}

	private static void assertOpens(Activity activity, int id, Class<?> screen) {
		click(activity, id);
		// getNextStartedActivity consumes the intent, so each call checks the screen started most
		// recently after the previous check.
		assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
