/*
 * Covers the Codiseum's tabs: 0 lists challenges sent to the player, 1 the player's own, 2 arena
 * 1, and 3 arena 2. The rival's server-side challenges feed tabs 0 and 2. The tests also open and
 * cancel an own challenge with a scroll, follow an open challenge to its owner's profile, and
 * check that an empty challenge id leaves a codemon free.
 */
package net.brisavia.codemon.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.brisavia.codemon.CodeMonActivity;
import net.brisavia.codemon.OtherProfileChallengesActivity;
import net.brisavia.codemon.R;
import net.brisavia.codemon.TestUtil;
import net.brisavia.codemon.dao.BattlesDao;
import net.brisavia.codemon.game.Challenge;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.inventory.ScrollBattleActivity;
import net.brisavia.codemon.inventory.SpellsInventoryFragment;
import net.brisavia.codemon.players.OtherProfileActivity;
import net.brisavia.codemon.provider.CodeMons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CodiseumTest {

	/**
	 * Matches a codemon that is on a challenge and carries the ELEMENT_8 scroll the test picks.
	 */
	private static final String ON_CHALLENGE = "challenge_id IS NOT NULL AND scroll_type = 'ELEMENT_8'";

	@Test
	public void codiseumShowsChallengesToMeMineAndTheArenas() throws Exception {
		CodeMonActivity main = Play.start();
		Rival rival = new Rival("rival");
		rival.challenge(rival.scan(Play.RIVAL_4), null);
		// One challenge goes to everybody and one is targeted at the logged-in player, so tab 0
		// and arena 1 each get exactly one row.
		rival.challenge(rival.scan(Play.RIVAL_3), Play.me());
		Play.scan(Play.LEVEL_4);

		CodiseumActivity codiseum = Play.codiseum(main).get();
		ListView toMe = Play.list(Play.tab(codiseum, 0)), arena1 = Play.list(Play.tab(codiseum, 2));
		Play.waitForRows("the challenge to me", toMe, 1);
		Play.waitForRows("the open challenge in arena 1", arena1, 1);

		ViewPager pager = (ViewPager) codiseum.findViewById(R.id.pager);
		// The "To me" title counts direct challenges, here the single one targeted at the player,
		// as the DAO count confirms.
		assertEquals("To me (1)", pager.getAdapter().getPageTitle(0));
		assertEquals(1, BattlesDao.getNumDirectChallenges(codiseum));
		// The targeted challenge used the rival's level 3 codemon and the open one its level 4,
		// which tells the two rows apart.
		assertEquals(3, ((Challenge) toMe.getAdapter().getItem(0)).getChallenger().getLevel());
		Challenge open = (Challenge) arena1.getAdapter().getItem(0);
		assertEquals(rival.name, open.getChallenger().getOwner());
		assertEquals(4, open.getChallenger().getLevel());
		// mine: no challenge yet, only the codebox to open one
		assertEquals(1, Play.list(Play.tab(codiseum, 1)).getAdapter().getCount());

		// Switches the pager to arena 2 so its page is shown before its empty message is checked.
		pager.setCurrentItem(3);
		final Fragment arena2 = Play.tab(codiseum, 3);
		TestUtil.waitUntil("arena 2 locked", new Callable<Boolean>() {
			public Boolean call() {
				View empty = arena2.getView().findViewById(R.id.emptyListMessage);
				// The wait is on the message's parent, whose visibility shows whether the locked
				// state is displayed.
				return ((View) empty.getParent()).isShown();
			}
		});
		assertEquals(codiseum.getString(R.string.locked_arena_message),
				((TextView) arena2.getView().findViewById(R.id.emptyListMessage)).getText().toString());
	}

	@Test
	public void aChallengeIsOpenedWithAScrollAndCancelled() throws Exception {
		CodeMonActivity main = Play.start();
		Play.scan(Play.LEVEL_4, Play.SCROLL);
		ActivityController<CodiseumActivity> codiseum = Play.codiseum(main);
		ListView mine = Play.list(Play.tab(codiseum.get(), 1));
		// Row 0 of the own tab is the codebox that starts a new challenge.
		Play.click(mine, 0);

		OpenChallengeActivity open = Play.next(codiseum.get(), OpenChallengeActivity.class).get();
		Play.pickCodemon(open);
		// with scrolls in the rack, the scroll screen follows the first pick
		Intent asked = shadowOf(open).getNextStartedActivityForResult().intent;
		// The scroll screen is built from the intent the open screen asked for. Its result is fed
		// back by hand, because Robolectric does not deliver it.
		ScrollBattleActivity scrolls = Robolectric.buildActivity(ScrollBattleActivity.class, asked).setup().get();
		((SpellsInventoryFragment) scrolls.getSupportFragmentManager().findFragmentById(R.id.mainFragment))
				.onInventoryItemClicked(ModifierType.ELEMENT_8, Rarity.UNCOMMON);
		shadowOf(open).receiveResult(asked, shadowOf(scrolls).getResultCode(), shadowOf(scrolls).getResultIntent());
		open.findViewById(R.id.challenge_launch).performClick();
		TestUtil.waitUntil("the challenge opened", new Callable<Boolean>() {
			public Boolean call() {
				return Play.count(CodeMons.CONTENT_URI, ON_CHALLENGE) == 1;
			}
		});
		assertTrue(open.isFinishing());

		// Pausing and resuming reloads the own tab: one row for the codebox and one for the new
		// challenge.
		codiseum.pause().resume();
		assertEquals(2, mine.getAdapter().getCount());
		// The challenge's row shows the spell marker because a scroll was attached.
		assertEquals(View.VISIBLE, mine.getAdapter().getView(1, null, mine).findViewById(R.id.spellMarker).getVisibility());
		Play.click(mine, 1);
		// Tapping the challenge raises a confirmation, and its OK button cancels the challenge.
		codiseum.get().findViewById(R.id.dialog_ok).performClick();
		TestUtil.waitUntil("the codemon freed", new Callable<Boolean>() {
			public Boolean call() {
				// Cancelling clears both the challenge id and the scroll on the codemon, and the
				// tab falls back to the codebox alone.
				return Play.count(CodeMons.CONTENT_URI, "challenge_id IS NULL AND scroll_type IS NULL") == 1;
			}
		});
		assertEquals(1, mine.getAdapter().getCount());
	}

	@Test
	public void anotherPlayersOpenChallengesAreListedOnTheirProfile() throws Exception {
		CodeMonActivity main = Play.start();
		Rival rival = new Rival("rival");
		String open = rival.challenge(rival.scan(Play.RIVAL_4), null);
		Play.scan(Play.LEVEL_4);
		CodiseumActivity codiseum = Play.codiseum(main).get();
		ListView arena1 = Play.list(Play.tab(codiseum, 2));
		Play.waitForRows("the open challenge in arena 1", arena1, 1);
		// the challenge the rival sent to someone else is not for the player to see
		rival.challenge(rival.scan(Play.RIVAL_4B), new Rival("third").name);

		// Tapping the challenger's picture in arena 1 opens the rival's profile.
		arena1.getAdapter().getView(0, null, arena1).findViewById(R.id.targetProfilePic).performClick();
		OtherProfileActivity profile = Play.next(codiseum, OtherProfileActivity.class).get();
		profile.findViewById(R.id.profile_item_view_challenges).performClick();
		OtherProfileChallengesActivity theirs = Play.next(profile, OtherProfileChallengesActivity.class).get();
		ListView list = Play.list(theirs.getSupportFragmentManager().findFragmentById(R.id.mainFragment));
		// Exactly one row is expected: the rival's challenge to the third player must not appear
		// in this list.
		Play.waitForRows("the rival's challenges", list, 1);
		// The target name is hidden on this list, because open challenges have no target.
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.targetName).getVisibility());

		Play.click(list, 0);
		AcceptChallengeActivity accept = Play.next(theirs, AcceptChallengeActivity.class).get();
		Challenge challenge = (Challenge) accept.getIntent().getSerializableExtra(AcceptChallengeActivity.EXTRA_CHALLENGE);
		// The accept screen receives the same challenge the rival opened, checked by its id.
		assertEquals(open, challenge.getChallengeId());
		assertEquals(rival.name, ((TextView) accept.findViewById(R.id.targetName)).getText().toString());
	}

	@Test
	public void aCodemonWithAnEmptyChallengeIdIsFree() throws Exception {
		CodeMonActivity main = Play.start();
		Play.scan(Play.LEVEL_4);
		// as Codemon.isOnChallenge has it, an empty challenge id is no challenge
		ContentValues freed = new ContentValues();
		// The update has no where clause, so every codemon row is changed; only one was scanned.
		freed.put("challenge_id", "");
		RuntimeEnvironment.getApplication().getContentResolver().update(CodeMons.CONTENT_URI, freed, null, null);

		ListView mine = Play.list(Play.tab(Play.codiseum(main).get(), 1));
		// Only the codebox row remains, and its item is null, so the codemon is not listed as on a
		// challenge.
		assertEquals(1, mine.getAdapter().getCount());
		assertNull(mine.getAdapter().getItem(0));
	}
}
