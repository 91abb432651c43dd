/*
 * Fights two battles, then checks the profile's battle history. One battle is deleted from its
 * replay screen, and the rest are cleared from the history list's menu. Each deletion is checked
 * against both the list and the stored-challenges provider.
 */
package net.brisavia.codemon.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import net.brisavia.codemon.CodeMonActivity;
import net.brisavia.codemon.R;
import net.brisavia.codemon.players.ProfileActivity;
import net.brisavia.codemon.provider.StoredChallenges;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StoredChallengesTest {

	@Test
	public void storedBattlesAreListedReplayedAndDeleted() throws Exception {
		CodeMonActivity main = Play.start();
		Rival rival = new Rival("rival");
		rival.challenge(rival.scan(Play.RIVAL_4), null);
		Play.scan(Play.LEVEL_4, Play.LEVEL_4B);
		// Only one open challenge exists per round, because acceptFromArena1 waits for exactly one
		// row in arena 1.
		for (int i = 0; i < 2; i++) {
			AcceptChallengeActivity accept = Play.acceptFromArena1(main);
			Play.pickCodemon(accept);
			Play.fight(accept);
			if (i == 0) {
				// The second challenge is opened only after the first is fought, so that row count
				// of one still holds.
				rival.challenge(rival.scan(Play.RIVAL_4B), null);
			}
		}

		main.findViewById(R.id.viewProfileButton).performClick();
		ProfileActivity profile = Play.next(main, ProfileActivity.class).get();
		profile.findViewById(R.id.profile_item_challenges).performClick();
		ActivityController<StoredChallengesActivity> history = Play.next(profile, StoredChallengesActivity.class);
		StoredChallengesFragment fragment = (StoredChallengesFragment) history.get().getSupportFragmentManager()
				.findFragmentById(R.id.mainFragment);
		ListView list = Play.list(fragment);
		Play.waitForRows("the two battles", list, 2);
		// The history's first row names the rival as challenger.
		assertEquals(rival.name, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.challengerOwner)).getText().toString());

		Play.click(list, 0);
		ChallengeResultActivity replay = Play.next(history.get(), ChallengeResultActivity.class).get();
		assertEquals(rival.name, ((TextView) replay.findViewById(R.id.challengerOwner)).getText().toString());
		ListView turns = (ListView) replay.findViewById(R.id.battleDescription);
		assertTrue(turns.getAdapter().getCount() > 1);
		// The delete item is chosen from the replay's first tab, and its confirmation's OK button
		// removes the battle and finishes the screen.
		Play.tab(replay, 0).onOptionsItemSelected(new RoboMenuItem(R.id.menu_challenge_delete));
		replay.findViewById(R.id.dialog_ok).performClick();
		assertTrue(replay.isFinishing());
		assertEquals(1, Play.count(StoredChallenges.CONTENT_URI, null));

		// Resuming the history reloads it from the provider, which now holds one battle.
		history.pause().resume();
		Play.waitForRows("the battle left", list, 1);
		// The menu item raises a confirmation, and its positive button clears the remaining
		// battles, leaving both the list and the provider empty.
		fragment.onOptionsItemSelected(new RoboMenuItem(0));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Play.waitForRows("no battle left", list, 0);
		assertEquals(0, Play.count(StoredChallenges.CONTENT_URI, null));
	}
}
