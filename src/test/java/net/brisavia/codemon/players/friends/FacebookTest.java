/*
 * Checks the Facebook features against the test server and SDK stubs. Opening a session sends the
 * player's Facebook id to the server and stores it locally. The invite screen lists friends from
 * the server, sends selected non-players a web invite and adds selected game players as friends. A
 * scan result can then be posted to the feed. Without a session nothing is sent, the stored id
 * stays "0" and sharing falls back to a generic send intent. facebookFriendsOf queries the
 * server's friend sync as the seeded player, to see which Facebook users it reports.
 */
package net.brisavia.codemon.players.friends;

import static net.brisavia.codemon.players.OtherPlayersTest.isIn;
import static net.brisavia.codemon.players.OtherPlayersTest.list;
import static net.brisavia.codemon.players.ProfileActivityTest.follow;
import static net.brisavia.codemon.players.ProfileActivityTest.openProfile;
import static net.brisavia.codemon.players.ProfileActivityTest.player;
import static net.brisavia.codemon.players.ProfileActivityTest.startGame;
import static net.brisavia.codemon.players.ProfileActivityTest.text;
import static net.brisavia.codemon.players.achievements.AchievementsTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.util.concurrent.Callable;

import net.brisavia.codemon.CodeMonActivity;
import net.brisavia.codemon.R;
import net.brisavia.codemon.TestApplication;
import net.brisavia.codemon.TestUtil;
import net.brisavia.codemon.dao.FriendsDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	@Test
	public void aFacebookLoginReachesTheServerInvitesFriendsAndShares() throws Exception {
		final String misty = player("Misty");
		// The seeded player gets a Facebook id and token on the server, and the server also knows
		// a Facebook friend who is not a game player.
		TestUtil.post("updateUser.php", "auth_token", misty, "facebookId", "fb-misty", "facebookToken", "misty-token");
		TestApplication.sServer.addFacebookFriend("fb-brock", "Brock Harrison");
		CodeMonActivity main = startGame();
		Activity profile = openProfile(main);
		// The session opens after the profile is showing, so the profile's reaction to it is what
		// gets tested.
		Session.openForTest("ash-token", "fb-ash", "ash.ketchum");
		TestUtil.waitUntil("Facebook id at the server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The new Facebook id is confirmed from the other player's view of the server.
				return facebookFriendsOf(misty).contains("facebook_userid=\"fb-ash\"");
			}
		});
		assertEquals("fb-ash", PreferenceManager.getDefaultSharedPreferences(profile).getString("pref.current.user.facebook.id.string", null));

		profile.findViewById(R.id.profile_item_friends).performClick();
		Activity friends = follow(profile);
		friends.findViewById(R.id.facebookInvite).performClick();
		final Activity invite = follow(friends);
		final ListView list = list(invite, R.id.userListView);
		TestUtil.waitUntil("Facebook friends listed", new Callable<Boolean>() {
			public Boolean call() {
				// The wait requires exactly four rows; rows 1 and 3 are the two entries checked
				// and selected below.
				return list.getChildCount() == 4;
			}
		});
		assertEquals("Misty", text(list.getChildAt(1), R.id.username));
		assertEquals("Brock Harrison", text(list.getChildAt(3), R.id.username));
		// The action button stays disabled until an entry is selected.
		assertFalse(invite.findViewById(R.id.friendsActionButton).isEnabled());
		list.getChildAt(1).findViewById(R.id.facebookFriendSelected).performClick();
		list.getChildAt(3).findViewById(R.id.facebookFriendSelected).performClick();
		invite.findViewById(R.id.friendsActionButton).performClick();
		TestUtil.waitUntil("invited", new Callable<Boolean>() {
			public Boolean call() {
				return invite.isFinishing();
			}
		});
		assertEquals(invite.getString(R.string.facebook_invites_sent), ShadowToast.getTextOfLatestToast());
		// Only the non-player's Facebook id goes into the web invite's recipients; the game player
		// is instead added as a friend, both locally and on the server.
		assertEquals("fb-brock", WebDialog.lastParamsForTest.getString("to"));
		assertTrue(FriendsDao.isFriend(invite, "Misty"));
		assertTrue(isIn("friendsGet.php", "Misty"));

		Activity result = scan(main, "4006381333931");
		shadowOf(result).clickMenuItem(R.id.menu_facebook);
		// The most recent executed Graph request is taken to be the feed post from the scan
		// result's menu.
		Request post = Request.executedForTest.get(Request.executedForTest.size() - 1);
		assertEquals("me/feed", post.getGraphPath());
		assertTrue(post.getParameters().getString("message").length() > 0);
	}

	@Test
	public void withoutASessionNothingIsPostedAndSharingGoesToOtherApps() throws Exception {
		String misty = player("Misty");
		CodeMonActivity main = startGame();
		Activity profile = openProfile(main);
		shadowOf(profile).clickMenuItem(R.id.menu_profile_facebook);
		profile.findViewById(R.id.profile_item_friends).performClick();
		Activity friends = follow(profile);
		friends.findViewById(R.id.facebookInvite).performClick();
		// With no session, the invite button starts no activity.
		assertNull(shadowOf(friends).getNextStartedActivity());
		// A fixed run, giving any stray request time to reach the server before the absence is
		// checked.
		TestUtil.runFor(500);
		assertFalse(facebookFriendsOf(misty).contains("appUser"));
		// Without a session the stored Facebook id is the string "0", not missing.
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(profile).getString("pref.current.user.facebook.id.string", null));

		Activity result = scan(main, "4006381333931");
		shadowOf(result).clickMenuItem(R.id.menu_share);
		assertEquals(Intent.ACTION_SEND, shadowOf(result).getNextStartedActivity().getAction());
		// Sharing without a session executed no Graph request.
		assertTrue(Request.executedForTest.isEmpty());
	}

	private static String facebookFriendsOf(String token) throws Exception {
		// The Facebook token and id sent are fixed values; only the auth token chooses whose
		// friends are returned.
		return TestUtil.post("friendsSync.php", "auth_token", token, "facebook_auth_token", "t", "facebook_userid", "fb-misty");
	}
}
