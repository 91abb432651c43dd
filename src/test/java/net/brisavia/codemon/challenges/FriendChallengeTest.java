/*
 * Opens a challenge aimed at a friend. The rival is made the player's friend through the game's
 * API, the player picks them on the friend-selection screen, and the launched challenge is checked
 * on the codemon's row, in the own tab and on the server's list for the rival.
 */
package net.brisavia.codemon.challenges;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;

import net.brisavia.codemon.CodeMonActivity;
import net.brisavia.codemon.R;
import net.brisavia.codemon.TestUtil;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.game.BasicUserInfo;
import net.brisavia.codemon.players.friends.FriendSelectionBattleActivity;
import net.brisavia.codemon.provider.CodeMons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FriendChallengeTest {

	@Test
	public void aChallengeOpenedForAFriendNamesThem() throws Exception {
		CodeMonActivity main = Play.start();
		Rival rival = new Rival("rival");
		Play.scan(Play.LEVEL_4);
		// Counts the answers to the friends update, which is only requested once the friend has
		// been added.
		final Play.Answers<Boolean> friends = new Play.Answers<Boolean>();
		ApiFactory.getInstance().friendsAdd(rival.name, new Play.Answers<List<BasicUserInfo>>() {
			@Override
			public void onOperationCompleted(List<BasicUserInfo> added) {
				ApiFactory.getInstance().friendsUpdate(friends);
			}
		});
		// Waiting for that single answer makes sure the friend list is current before the
		// selection screen loads it.
		friends.waitFor(1);

		ActivityController<CodiseumActivity> codiseum = Play.codiseum(main);
		ListView mine = Play.list(Play.tab(codiseum.get(), 1));
		Play.click(mine, 0);
		OpenChallengeActivity open = Play.next(codiseum.get(), OpenChallengeActivity.class).get();
		Play.pickCodemon(open);
		// Picking the codemon comes first; the target picker is then asked for with a result,
		// which is handed back by hand like the codemon's.
		open.findViewById(R.id.challenge_select_target).performClick();
		Intent asked = shadowOf(open).getNextStartedActivityForResult().intent;
		FriendSelectionBattleActivity select = Robolectric.buildActivity(FriendSelectionBattleActivity.class, asked).setup().get();
		// The friends' ListView is the first child of the userListView container.
		ListView list = (ListView) ((ViewGroup) select.findViewById(R.id.userListView)).getChildAt(0);
		Play.waitForRows("the friend", list, 1);
		Play.click(list, 0);
		shadowOf(open).receiveResult(asked, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		open.findViewById(R.id.challenge_launch).performClick();
		// The codemon row must record the rival's user id as its target and hold a challenge id.
		final String sent = "target_userId = " + rival.id + " AND challenge_id IS NOT NULL";
		TestUtil.waitUntil("the challenge opened", new Callable<Boolean>() {
			public Boolean call() {
				return Play.count(CodeMons.CONTENT_URI, sent) == 1;
			}
		});

		// After the reload, row 1 is the new challenge behind the codebox, and it names the rival.
		codiseum.pause().resume();
		assertEquals(rival.name, ((TextView) mine.getAdapter().getView(1, null, mine).findViewById(R.id.targetName)).getText().toString());
		// The server also lists exactly one challenge addressed to the rival alone.
		assertEquals(1, rival.challengesToMe());
	}
}
