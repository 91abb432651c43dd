/*
 * Robolectric tests of the inbox and the message composer, run against the test server that
 * TestUtil.post calls. player creates Misty as a second account, and her token lets the tests send
 * and read messages as her. The first test receives a message, then answers it, visits the
 * sender's profile and deletes it. The second picks a friend as recipient and checks the length
 * rules. action opens a message's popup and clicks one of its entries by index.
 */
package net.brisavia.codemon.messaging;

import static net.brisavia.codemon.players.OtherPlayersTest.list;
import static net.brisavia.codemon.players.OtherPlayersTest.token;
import static net.brisavia.codemon.players.ProfileActivityTest.follow;
import static net.brisavia.codemon.players.ProfileActivityTest.me;
import static net.brisavia.codemon.players.ProfileActivityTest.openProfile;
import static net.brisavia.codemon.players.ProfileActivityTest.player;
import static net.brisavia.codemon.players.ProfileActivityTest.startGame;
import static net.brisavia.codemon.players.ProfileActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.brisavia.codemon.R;
import net.brisavia.codemon.TestUtil;
import net.brisavia.codemon.players.OtherProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Test
	public void theInboxShowsAMessageToAnswerVisitAndDelete() throws Exception {
		final String misty = player("Misty");
		Activity profile = openProfile(startGame());
		// The message is sent through the server before the inbox opens, so the inbox fetches it
		// on load.
		TestUtil.post("message/send", "auth_token", misty, "message_rcpt", me(), "message_body", "Battle me tomorrow?");
		profile.findViewById(R.id.profile_item_inbox).performClick();
		Activity inbox = follow(profile);
		final ListView messages = list(inbox, R.id.list);
		TestUtil.waitUntil("inbox loaded", new Callable<Boolean>() {
			public Boolean call() {
				return messages.getChildCount() == 1;
			}
		});
		assertEquals("Misty", text(messages.getChildAt(0), R.id.messageSenderUsername));
		assertEquals("Battle me tomorrow?", text(messages.getChildAt(0), R.id.messageBody));
		// Opening the inbox sets the stored unread count to 0. The default of -1 makes a missing
		// value fail this assert.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(inbox).getInt(InboxActivity.PREF_NUM_UNREAD, -1));

		// Popup entry 0 answers the message, entry 1 deletes it and entry 2 opens the sender's
		// profile.
		action(messages, 0);
		Activity reply = follow(inbox);
		assertEquals("Misty", text(reply, R.id.sendMessageRcpt));
		send(reply, "Sure, at noon");
		// Reads Misty's messages on the server until the reply's content shows up.
		TestUtil.waitUntil("answered", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return TestUtil.post("message/get", "auth_token", misty).contains("content=\"Sure, at noon\"");
			}
		});

		action(messages, 2);
		Intent visit = shadowOf(inbox).getNextStartedActivity();
		assertEquals(OtherProfileActivity.class.getName(), visit.getComponent().getClassName());
		assertEquals("Misty", visit.getStringExtra(OtherProfileActivity.EXTRA_USERNAME));

		action(messages, 1);
		// Deleting asks for confirmation first. The wait then checks both that the list is empty
		// and that the server holds no message for this player.
		inbox.findViewById(R.id.dialog_ok).performClick();
		TestUtil.waitUntil("deleted", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return messages.getCount() == 0 && !TestUtil.post("message/get", "auth_token", token()).contains("<message ");
			}
		});
	}

	@Test
	public void aMessageGoesToAFriendPickedWhenItsLengthFits() throws Exception {
		final String misty = player("Misty");
		Activity profile = openProfile(startGame());
		// The friend is added on the server, so the picker below lists exactly one player.
		TestUtil.post("friendsAdd.php", "auth_token", token(), "target", "Misty");
		profile.findViewById(R.id.profile_item_inbox).performClick();
		Activity inbox = follow(profile);
		shadowOf(inbox).clickMenuItem(R.id.menu_inbox_message);
		Activity compose = follow(inbox);
		// The composer starts the friend picker for a result on its own; that intent is used here
		// to build the picker.
		Intent select = shadowOf(compose).getNextStartedActivityForResult().intent;
		Activity friends = Robolectric.buildActivity(Class.forName(select.getComponent().getClassName()).asSubclass(Activity.class), select)
				.setup().get();
		final ListView list = list(friends, R.id.userListView);
		TestUtil.waitUntil("friends listed", new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 1;
			}
		});
		list.performItemClick(null, 0, 0);
		// Picking a row finishes the picker, and its result is then handed back to the composer.
		assertTrue(friends.isFinishing());
		shadowOf(compose).receiveResult(select, Activity.RESULT_OK, shadowOf(friends).getResultIntent());
		assertEquals("Misty", text(compose, R.id.sendMessageRcpt));

		send(compose, "Hi!");
		// Three characters is too short, so the composer shows a toast and sends nothing.
		assertEquals(compose.getString(R.string.error_message_too_short), ShadowToast.getTextOfLatestToast());
		send(compose, new String(new char[141]).replace('\0', 'a'));
		// 141 characters leaves -1 remaining, so the limit is 140; the composer stays open without
		// sending.
		assertEquals("-1", text(compose, R.id.msgRemainingCharacters));
		assertFalse(compose.isFinishing());
		send(compose, "Hi Misty!");
		final Activity sending = compose;
		TestUtil.waitUntil("sent", new Callable<Boolean>() {
			public Boolean call() {
				return sending.isFinishing();
			}
		});
		String got = TestUtil.post("message/get", "auth_token", misty);
		assertTrue(got.contains("content=\"Hi Misty!\""));
		// Neither of the refused texts reached Misty.
		assertFalse(got.contains("aaa"));
	}

	private static void action(ListView messages, int which) throws Exception {
		// The row is always clicked at position 0. Its popup's content view holds the actions as
		// children in order.
		messages.performItemClick(messages.getChildAt(0), 0, 0);
		ViewGroup actions = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		actions.getChildAt(which).performClick();
	}

	private static void send(Activity compose, String text) {
		((TextView) compose.findViewById(R.id.sendMessageContent)).setText(text);
		compose.findViewById(R.id.sendMessageSend).performClick();
	}
}
