/*
 * Robolectric test of the friends and foes tabs. It creates three other players, adds two as
 * friends and one as a foe on the server, then checks that each tab fetches, lists and filters
 * them. tab finds a tab's fragment by type, and list reaches the ListView nested as the first
 * child of the tab's user list container.
 */
package net.brisavia.codemon.players;

import static net.brisavia.codemon.players.OtherPlayersTest.list;
import static net.brisavia.codemon.players.OtherPlayersTest.token;
import static net.brisavia.codemon.players.ProfileActivityTest.follow;
import static net.brisavia.codemon.players.ProfileActivityTest.openProfile;
import static net.brisavia.codemon.players.ProfileActivityTest.player;
import static net.brisavia.codemon.players.ProfileActivityTest.startGame;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.brisavia.codemon.R;
import net.brisavia.codemon.TestUtil;
import net.brisavia.codemon.dao.FriendsDao;
import net.brisavia.codemon.game.BasicUserInfo;
import net.brisavia.codemon.players.friends.FoesFragment;
import net.brisavia.codemon.players.friends.FriendsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendsAndFoesTest {

	@Test
	public void friendsAndFoesAreListedAndFiltered() throws Exception {
		player("Misty");
		player("Brock");
		player("Gary");
		FragmentActivity profile = (FragmentActivity) openProfile(startGame());
		// added from the player's other device
		TestUtil.post("friendsAdd.php", "auth_token", token(), "target", "Misty,Brock");
		TestUtil.post("foesAdd.php", "auth_token", token(), "target", "Gary");
		profile.findViewById(R.id.profile_item_friends).performClick();
		FragmentActivity tabs = (FragmentActivity) follow(profile);

		Fragment friends = tab(tabs, FriendsFragment.class);
		final ListView friendList = list(friends);
		TestUtil.waitUntil("friends fetched", new Callable<Boolean>() {
			public Boolean call() {
				return friendList.getCount() == 2;
			}
		});
		// Brock comes first even though the server was given Misty first.
		assertEquals("Brock", ((BasicUserInfo) friendList.getItemAtPosition(0)).getUsername());
		// Fetching also stored both friends locally; an empty filter returns them all.
		assertEquals(2, FriendsDao.getMyFriends(tabs, "").size());
		((TextView) friends.getView().findViewById(R.id.userListFilter)).setText("mis");
		TestUtil.waitUntil("friends filtered", new Callable<Boolean>() {
			public Boolean call() {
				return friendList.getCount() == 1;
			}
		});
		assertEquals("Misty", ((BasicUserInfo) friendList.getItemAtPosition(0)).getUsername());

		Fragment foes = tab(tabs, FoesFragment.class);
		final ListView foeList = list(foes);
		TestUtil.waitUntil("foes fetched", new Callable<Boolean>() {
			public Boolean call() {
				// isEnabled(0) tells a real player row apart from a placeholder row.
				return foeList.getCount() == 1 && foeList.getAdapter().isEnabled(0);
			}
		});
		assertEquals("Gary", ((BasicUserInfo) foeList.getItemAtPosition(0)).getUsername());
		((TextView) foes.getView().findViewById(R.id.userListFilter)).setText("gar");
		// The count stays the same under "gar", so a fixed wait is used instead of waitUntil.
		TestUtil.runFor(200);
		assertEquals(1, foeList.getCount());
		((TextView) foes.getView().findViewById(R.id.userListFilter)).setText("bro");
		// Brock is a friend and not a foe, so "bro" leaves only the single no-results row, which
		// still counts as one item.
		TestUtil.waitUntil("foes filtered to the no-results row", new Callable<Boolean>() {
			public Boolean call() {
				View row = foeList.getChildAt(0);
				return foeList.getCount() == 1 && row instanceof TextView && "No players found".equals(((TextView) row).getText().toString());
			}
		});
	}

	static Fragment tab(FragmentActivity a, Class<?> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		// Fails the test when the tab's fragment is not attached.
		throw new AssertionError(type + " not shown");
	}

	static ListView list(Fragment f) {
		return (ListView) ((android.view.ViewGroup) f.getView().findViewById(R.id.userListView)).getChildAt(0);
	}
}
