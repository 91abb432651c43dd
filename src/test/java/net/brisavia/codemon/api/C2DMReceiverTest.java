package net.brisavia.codemon.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.concurrent.Callable;

import net.brisavia.codemon.CodeMonActivity;
import net.brisavia.codemon.TestApplication;
import net.brisavia.codemon.TestUtil;
import net.brisavia.codemon.challenges.CodiseumActivity;
import net.brisavia.codemon.dao.BattlesDao;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.messaging.InboxActivity;
import net.brisavia.codemon.shops.MyShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {

	/**
	 * Notification ids as the assertions pair them: accepted challenge, sale in my shop, new
	 * message, challenge to me, and event.
	 */
	private static final int ACCEPTED = 1, SOLD = 2, MESSAGES = 3, TO_ME = 4, EVENTS = 5;

	private final Context mApp = RuntimeEnvironment.getApplication();
	private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);

	@Test
	public void aRegistrationReachesTheServerAndAMessageNotificationOpensTheInbox() throws Exception {
		// One full start and teardown leaves a logged-in user, with its token and username in
		// preferences, and no screen open.
		TestUtil.startGame().pause().stop().destroy();
		push("REGISTRATION", "registration_id", "push-token-1");
		// The preference is the sign that the registration was handled; the wait runs until the
		// game has stored the new token.
		waitFor("the server keeps the token", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "push-token-1".equals(mPrefs.getString("pref.current.c2dm.token.string", null));
			}
		});

		String other = login("another");
		// The other player sends a message to this player by username. The server is new for each
		// test, so this is its first message, the one messageId 1 names.
		TestUtil.post("message/send", "message_body=Hi&message_rcpt=" + name() + "&auth_token=" + other);
		push("RECEIVE", "messageId", "1");
		assertEquals("You have a new message", text(waitForNotification(MESSAGES)));
		// The unread count goes from 0 to 1 once the game has fetched the message.
		assertEquals(1, mPrefs.getInt("pref.num.unread.inboc.int", 0));
		assertOpens(MESSAGES, InboxActivity.class);
	}

	@Test
	public void challengesAndSalesPushesNotifyAndOpenTheirScreens() throws Exception {
		ActivityController<CodeMonActivity> game = TestUtil.startGame();
		String me = token(), other = login("another");
		String mine = codemon(me), sold = codemon(me);
		// The id is taken from the id attribute of the answer's challenge element, and the listing
		// id from the codemon element's listingId.
		String challenge = TestUtil.attr(TestUtil.post("battle/create", "codemonId=" + mine + "&auth_token=" + me), "challenge", "id");
		String listing = TestUtil.attr(TestUtil.post("shopListCodemon.php", "codemonId=" + sold + "&listingPrice=10&auth_token=" + me),
				"codemon", "listingId");
		// a later launch brings the codemons and the challenge
		game.pause().stop().destroy();
		game = TestUtil.startGame();
		game.pause().resume();
		final String id = challenge;
		// This waits until the local database holds the challenge, before the other player accepts
		// it on the server.
		waitFor("the challenge is known", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Codemon.getByChallengeId(mApp, id) != null;
			}
		});
		// Three server-side moves by the other player: accepting the challenge, challenging this
		// player directly by username, and buying the listed codemon.
		TestUtil.post("battle/accept", "challenge_id=" + challenge + "&codemonId=" + codemon(other) + "&auth_token=" + other);
		TestUtil.post("battle/create", "target_username=" + name() + "&codemonId=" + codemon(other) + "&auth_token=" + other);
		TestUtil.post("shopPurchase.php", "listing_id=" + listing + "&auth_token=" + other);

		game.pause().stop().destroy();
		// This single push carries four kinds of extras, and each one leads to its own
		// notification, checked one by one below.
		push("RECEIVE", "challengeId", challenge, "dChallengeId", "1", "codemonId", sold, "eventId", "Fire week");
		assertEquals("One of your challenges was accepted", text(waitForNotification(ACCEPTED)));
		// the refresh it asks for leaves the challenge resolved
		waitFor("the challenge is resolved", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return BattlesDao.getAcceptedChallenges(mApp) == 1;
			}
		});
		assertEquals("A player has challenged you", text(waitForNotification(TO_ME)));
		assertEquals(1, BattlesDao.getNumDirectChallenges(mApp));
		assertEquals("1 Codemons sold in your shop", text(waitForNotification(SOLD)));
		assertEquals("Fire week has started!", text(waitForNotification(EVENTS)));
		// The same event pushed with active set to false removes the event's notification.
		push("RECEIVE", "eventId", "Fire week", "active", "false");
		assertNull(notifications().getNotification(EVENTS));
		assertOpens(ACCEPTED, CodiseumActivity.class);
		assertOpens(SOLD, MyShopActivity.class);
	}

	@Test
	public void switchedOffOrKidSafeMessagesPostNothing() throws Exception {
		TestUtil.startGame();
		String other = login("another");
		TestUtil.post("message/send", "message_body=Hi&message_rcpt=" + name() + "&auth_token=" + other);
		mPrefs.edit().putBoolean("disable_interaction", true).commit();
		push("RECEIVE", "messageId", "1");
		TestUtil.runFor(1000);
		assertEquals(0, mPrefs.getInt("pref.num.unread.inboc.int", 0));

		mPrefs.edit().putBoolean("disable_interaction", false).putBoolean("pushMessages", false).commit();
		push("RECEIVE", "messageId", "1");
		waitFor("the unread count", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mPrefs.getInt("pref.num.unread.inboc.int", 0) == 1;
			}
		});
		TestUtil.runFor(500);
		assertNull(notifications().getNotification(MESSAGES));
	}

	/**
	 * Delivers to the game what the push service delivers: string extras.
	 */
	private void push(String action, String... extras) {
		// The intent carries the game's package as its category, with every extra stored as a
		// string.
		Intent intent = new Intent("com.google.android.c2dm.intent." + action).addCategory(mApp.getPackageName());
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		mApp.sendBroadcast(intent);
		// idleMainLooper runs the receiver and the work it posts; anything that waits on the
		// server still needs waitFor afterwards.
		ShadowLooper.idleMainLooper();
	}

	private org.robolectric.shadows.ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * This polls until a notification with this id is posted, then returns it.
	 */
	private Notification waitForNotification(final int id) throws Exception {
		waitFor("notification " + id, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return notifications().getNotification(id) != null;
			}
		});
		return notifications().getNotification(id);
	}

	/**
	 * The player taps the notification: the game starts and opens the screen after its splash.
	 */
	private void assertOpens(int id, Class<?> screen) throws Exception {
		// getSavedIntent gives the intent the notification's PendingIntent was made from; starting
		// CodeMonActivity with that intent plays the player's tap.
		Intent tap = shadowOf(notifications().getNotification(id).contentIntent).getSavedIntent();
		ActivityController<CodeMonActivity> started = Robolectric.buildActivity(CodeMonActivity.class, tap).setup();
		final CodeMonActivity game = started.get();
		waitFor("the redirection", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(game).peekNextStartedActivity() != null;
			}
		});
		// getNextStartedActivity also removes the intent, so nothing is left queued for later
		// checks.
		assertEquals(screen.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		// The game started by the tap is torn down, so the next assertOpens starts from a fresh
		// launch.
		started.pause().stop().destroy();
	}

	private static String text(Notification n) {
		// The notification's text is read from EXTRA_TEXT in its extras.
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		TestUtil.waitUntil(what, condition);
	}

	private String token() {
		return mPrefs.getString("pref.api.plattysoft,token,string", null);
	}

	private String name() {
		return mPrefs.getString("pref.current.user.username.string", null);
	}

	private static String login(String device) throws Exception {
		// A new device id gives a new server user; the auth token is the value attribute of the
		// answer's token element.
		return TestUtil.attr(TestUtil.post("getKey.php", "deviceId=" + device), "token", "value");
	}

	/**
	 * A codemon the player got on the server, as a quest's reward.
	 */
	private static String codemon(String token) throws Exception {
		// The id is the id attribute of the synccodemon element in the reward answer.
		return TestUtil.attr(TestUtil.post("reward/claim", "questCode=Scan_Something&auth_token=" + token), "synccodemon", "id");
	}
}
