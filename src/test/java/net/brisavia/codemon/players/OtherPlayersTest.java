/*
 * Robolectric tests of another player's profile. Search finds Misty, and her profile loads her
 * scan count from the server. The menu then befriends, unfriends, blocks and unblocks her, each
 * checked both in the app and on the server, before the message, challenges and achievements
 * screens are checked. The second test shows the server's refusal when the name is unknown. list,
 * isIn and token are shared with the other player and messaging tests.
 */
package net.brisavia.codemon.players;

import static net.brisavia.codemon.players.ProfileActivityTest.follow;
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
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.brisavia.codemon.OtherProfileChallengesActivity;
import net.brisavia.codemon.R;
import net.brisavia.codemon.TestUtil;
import net.brisavia.codemon.dao.FriendsDao;
import net.brisavia.codemon.game.achievements.Achievement;
import net.brisavia.codemon.messaging.SendMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtherPlayersTest {

	@Test
	public void aPlayerFoundBySearchIsBefriendedBlockedAndVisited() throws Exception {
		final String misty = player("Misty");
		// Misty has one scan and one achievement, so her profile and achievements differ from
		// those of a new player.
		TestUtil.post("scan", "auth_token", misty, "barcode", "4006381333931");
		TestUtil.post("achievementsUpdate.php", "auth_token", misty, "achievements", "scan_5_minute");
		Activity profile = openProfile(startGame());
		profile.findViewById(R.id.profile_item_friends).performClick();
		Activity friends = follow(profile);
		((TextView) friends.findViewById(R.id.userListFilter)).setText("mis");
		friends.findViewById(R.id.userListSearch).performClick();
		Activity search = follow(friends);
		final ListView found = list(search, R.id.list);
		TestUtil.waitUntil("found", new Callable<Boolean>() {
			public Boolean call() {
				return found.getCount() == 1 && found.getAdapter().isEnabled(0);
			}
		});
		found.performItemClick(null, 0, 0);

		final Activity other = follow(search);
		TestUtil.waitUntil("profile loaded", new Callable<Boolean>() {
			public Boolean call() {
				// The profile counts as loaded once the scan line shows Misty's single barcode.
				return text(other.findViewById(R.id.profile_item_scans), R.id.profileItemText).startsWith("1 barcodes");
			}
		});
		assertEquals("Misty", text(other, R.id.profile_username));

		shadowOf(other).clickMenuItem(R.id.menu_profile_add_friend);
		TestUtil.waitUntil("befriended", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Befriending is confirmed in the local friends store and in the server's friend
				// list.
				return FriendsDao.isFriend(other, "Misty") && isIn("friendsGet.php", "Misty");
			}
		});
		shadowOf(other).clickMenuItem(R.id.menu_profile_remove_friend);
		TestUtil.waitUntil("friend removed", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !FriendsDao.isFriend(other, "Misty") && !isIn("friendsGet.php", "Misty");
			}
		});
		shadowOf(other).clickMenuItem(R.id.menu_profile_block);
		TestUtil.waitUntil("blocked", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Blocking is confirmed by its toast and by the server's foe list.
				return other.getString(R.string.player_blocked).equals(ShadowToast.getTextOfLatestToast()) && isIn("foesGet.php", "Misty");
			}
		});
		shadowOf(other).clickMenuItem(R.id.menu_profile_unblock);
		TestUtil.waitUntil("unblocked", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return other.getString(R.string.player_unblocked).equals(ShadowToast.getTextOfLatestToast()) && !isIn("foesGet.php", "Misty");
			}
		});

		shadowOf(other).clickMenuItem(R.id.menu_profile_message);
		Intent message = shadowOf(other).getNextStartedActivity();
		assertEquals(SendMessageActivity.class.getName(), message.getComponent().getClassName());
		assertEquals("Misty", message.getStringExtra(SendMessageActivity.EXTRA_RCPT_USERNAME));
		other.findViewById(R.id.profile_item_view_challenges).performClick();
		Intent challenges = shadowOf(other).getNextStartedActivity();
		assertEquals(OtherProfileChallengesActivity.class.getName(), challenges.getComponent().getClassName());
		assertEquals("Misty", challenges.getStringExtra("extra.challenges.username"));

		other.findViewById(R.id.profile_item_view_achievements).performClick();
		final ListView achievements = list(follow(other), R.id.list);
		TestUtil.waitUntil("achievements listed", new Callable<Boolean>() {
			public Boolean call() {
				return achievements.getCount() > 0;
			}
		});
		for (int i = 0; i < achievements.getCount(); i++) {
			Achievement a = (Achievement) achievements.getItemAtPosition(i);
			// Only scan_5_minute may be achieved; the achievement id is the failure message.
			assertEquals(a.getId(), a.getId().equals("scan_5_minute"), a.isAchieved());
		}
	}

	@Test
	public void anUnknownNameShowsTheServersRefusal() throws Exception {
		startGame();
		// The intent has no component; buildActivity targets the activity by class.
		org.robolectric.Robolectric.buildActivity(OtherProfileActivity.class,
				new Intent().putExtra(OtherProfileActivity.EXTRA_USERNAME, "Nobody")).setup();
		TestUtil.waitUntil("refused", new Callable<Boolean>() {
			public Boolean call() {
				return "Unknown user".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	public static ListView list(Activity a, int id) {
		// The ListView is the first child of the view with the given id.
		return (ListView) ((ViewGroup) a.findViewById(id)).getChildAt(0);
	}

	public static boolean isIn(String path, String name) throws Exception {
		// The closing quote is part of the match, so a name only matches in full: "Mis" does not
		// match "Misty".
		return TestUtil.post(path, "auth_token", token()).contains("username=\"" + name + "\"");
	}

	public static String token() {
		// Reads the logged-in player's auth token from default preferences, giving null if none is
		// stored.
		return android.preference.PreferenceManager.getDefaultSharedPreferences(net.brisavia.codemon.Application.getContext())
				.getString("pref.api.plattysoft,token,string", null);
	}
}
