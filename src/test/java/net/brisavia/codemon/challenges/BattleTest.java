/*
 * Drives battles end to end under Robolectric. A Rival posts challenges, acceptances and
 * cancellations to the game's server, while the Play helpers start the app, scan codemons and walk
 * the screens. The assertions then read the codemons provider, the stored-challenges provider and
 * the logged-in user's credits. The own-challenge tests call openOwnChallenge before
 * resolveOwnChallenge, because the second reads the challenge id that the first leaves on the
 * codemon's row.
 */
package net.brisavia.codemon.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.brisavia.codemon.CodeMonActivity;
import net.brisavia.codemon.R;
import net.brisavia.codemon.TestUtil;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.challenges.adapters.ChallengeTurnsAdapter;
import net.brisavia.codemon.game.Challenge;
import net.brisavia.codemon.game.info.BattleInfo;
import net.brisavia.codemon.provider.CodeMons;
import net.brisavia.codemon.provider.StoredChallenges;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BattleTest {

	/**
	 * Selects the player's level 4 codemon. Play.value throws unless exactly one row matches, so
	 * every test that reads through it scans a single level 4 codemon.
	 */
	private static final String MINE = "current_level = 4";

	/** The result as the battle screen shows it, and as the player's rows and credits keep it. */
	private static void assertApplied(ChallengeResultActivity result, int side, int life, int xp, int credits) throws Exception {
		// The battle comes from the intent extra, so these expectations hold whether the battle
		// was just fought or retrieved later.
		BattleInfo info = (BattleInfo) result.getIntent().getSerializableExtra(ChallengeResultActivity.BATTLE_INFO);
		// The winner text is read only after the replay ends and the result info is shown.
		Play.watchReplay(result);
		// side is the player's index in the battle: 1 when accepting someone else's challenge, 0
		// for the player's own challenge.
		boolean won = info.getWinner() == side;
		assertEquals(won, info.didIwin());
		assertEquals(result.getString(won ? R.string.you_win : R.string.you_lose),
				((TextView) result.findViewById(R.id.battleWinner)).getText().toString());
		assertFalse(info.didLevelUp());
		// Life is clamped at zero, so with life 20 and damage 25 the stored life is 0.
		assertEquals(Math.max(0, life - info.getDamage(side)), Play.value(CodeMons.CONTENT_URI, "current_life", MINE));
		// XP grows only on a win, while credits below change either way, by the winner's or the
		// loser's amount.
		assertEquals(xp + (won ? info.getXP() : 0), Play.value(CodeMons.CONTENT_URI, "experience", MINE));
		assertEquals(credits + (won ? info.getCredits() : info.getLoserCredits()), ApiFactory.getInstance().getLoggedInUser().getCredits());
		// Exactly one stored battle carries this winner, so the result was stored once.
		assertEquals(1, Play.count(StoredChallenges.CONTENT_URI, "winner = " + info.getWinner()));
	}

	@Test
	public void anAcceptedChallengeIsFoughtReplayedAndApplied() throws Exception {
		CodeMonActivity main = Play.start();
		Rival rival = new Rival("rival");
		// A null target opens the challenge to everybody, so it shows up in arena 1.
		rival.challenge(rival.scan(Play.RIVAL_4), null);
		Play.scan(Play.LEVEL_4, Play.LEVEL_1);
		// The baselines are read before the fight, so assertApplied can add the battle's XP,
		// damage and credits to them.
		int life = Play.value(CodeMons.CONTENT_URI, "current_life", MINE), xp = Play.value(CodeMons.CONTENT_URI, "experience", MINE);
		int credits = ApiFactory.getInstance().getLoggedInUser().getCredits();

		AcceptChallengeActivity accept = Play.acceptFromArena1(main);
		// the level 1 codemon is more than two levels below the challenger's 4
		assertEquals(1, Play.pickCodemon(accept));
		// Accepts with the first codemon the picker listed and returns the result screen once the
		// accept screen finishes.
		ChallengeResultActivity result = Play.fight(accept);
		assertApplied(result, 1, life, xp, credits);
	}

	@Test
	public void anOwnChallengeResolvedIsRetrievedAndApplied() throws Exception {
		CodeMonActivity main = Play.start();
		Play.scan(Play.LEVEL_4);
		ActivityController<CodiseumActivity> codiseum = openOwnChallenge(main);
		// The baselines are taken after the challenge is opened but before the rival accepts, so
		// only the battle's effects are measured.
		int life = Play.value(CodeMons.CONTENT_URI, "current_life", MINE), xp = Play.value(CodeMons.CONTENT_URI, "experience", MINE);
		int credits = ApiFactory.getInstance().getLoggedInUser().getCredits();
		ListView mine = resolveOwnChallenge(codiseum);
		// After the refresh, the codemon's row is flagged as having a completed challenge.
		assertEquals(1, Play.count(CodeMons.CONTENT_URI, "challenge_completed = 1"));
		assertEquals(View.VISIBLE, mine.getAdapter().getView(0, null, mine).findViewById(R.id.challenge_resolved_stamp).getVisibility());
		Play.click(mine, 0);
		// The codemon's challenge id is cleared once the battle has been fetched, which marks it
		// free again.
		TestUtil.waitUntil("the battle retrieved", new Callable<Boolean>() {
			public Boolean call() {
				return Play.count(CodeMons.CONTENT_URI, "challenge_id IS NULL") == 1;
			}
		});
		// The player opened this challenge, so they fight as side 0.
		assertApplied(Play.next(codiseum.get(), ChallengeResultActivity.class).get(), 0, life, xp, credits);
	}

	@Test
	public void aBattleRetrievedAfterTheCodiseumIsLeftIsStillStored() throws Exception {
		CodeMonActivity main = Play.start();
		Play.scan(Play.LEVEL_4);
		ActivityController<CodiseumActivity> codiseum = openOwnChallenge(main);
		Play.click(resolveOwnChallenge(codiseum), 0);
		// The Codiseum is destroyed right after the tap, so the battle must still be fetched and
		// stored without the screen that asked for it.
		codiseum.pause().stop().destroy();
		TestUtil.waitUntil("the battle stored", new Callable<Boolean>() {
			public Boolean call() {
				return Play.count(StoredChallenges.CONTENT_URI, null) == 1;
			}
		});
	}

	/** Opens a challenge with the level 4 codemon from the Codiseum's own tab. */
	private static ActivityController<CodiseumActivity> openOwnChallenge(CodeMonActivity main) throws Exception {
		// Tab 1 is the player's own tab, and its row 0 is the codebox that opens a new challenge.
		ActivityController<CodiseumActivity> codiseum = Play.codiseum(main);
		Play.click(Play.list(Play.tab(codiseum.get(), 1)), 0);
		final OpenChallengeActivity open = Play.next(codiseum.get(), OpenChallengeActivity.class).get();
		Play.pickCodemon(open);
		open.findViewById(R.id.challenge_launch).performClick();
		// The open screen finishes once the server has taken the challenge, which is what the wait
		// relies on.
		TestUtil.waitUntil("the challenge opened", new Callable<Boolean>() {
			public Boolean call() {
				return open.isFinishing();
			}
		});
		return codiseum;
	}

	/** A rival accepts the open challenge, and the own tab is refreshed until it shows it resolved. */
	private static ListView resolveOwnChallenge(ActivityController<CodiseumActivity> codiseum) throws Exception {
		// The list is captured before the refresh and polled afterwards, so it must be the same
		// ListView the fragment refills.
		final ListView mine = Play.list(Play.tab(codiseum.get(), 1));
		Rival rival = new Rival("rival");
		// The rival accepts using the challenge id stored on the player's codemon row, which
		// openOwnChallenge must already have set.
		rival.accept(String.valueOf(Play.value(CodeMons.CONTENT_URI, "challenge_id", MINE)), rival.scan(Play.RIVAL_4));

		// The pause and resume, then the refresh item, make the own tab ask the server again.
		codiseum.pause().resume();
		PlayerChallengesFragment fragment = (PlayerChallengesFragment) Play.tab(codiseum.get(), 1);
		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh_list));
		TestUtil.waitUntil("the challenge resolved", new Callable<Boolean>() {
			public Boolean call() {
				// A null first item keeps the wait going; it ends only when the first item is a
				// challenge that is no longer open.
				Challenge first = (Challenge) mine.getAdapter().getItem(0);
				return first != null && !first.isOpen();
			}
		});
		return mine;
	}

	@Test
	public void aChallengeGoneMeanwhileIsRefusedAndNothingIsApplied() throws Exception {
		CodeMonActivity main = Play.start();
		Rival rival = new Rival("rival");
		String challenge = rival.challenge(rival.scan(Play.RIVAL_4), null);
		Play.scan(Play.LEVEL_4);
		AcceptChallengeActivity accept = Play.acceptFromArena1(main);
		Play.pickCodemon(accept);
		// The challenge is cancelled after the codemon is picked but before accepting, so the
		// accept request finds it gone.
		rival.cancel(challenge);

		final View button = accept.findViewById(R.id.challenge_accept);
		button.performClick();
		TestUtil.waitUntil("the refusal shown", new Callable<Boolean>() {
			public Boolean call() {
				// The accept button becomes enabled again once the refusal is handled, which is
				// what the wait keys on.
				return button.isEnabled();
			}
		});
		assertEquals("This challenge is no longer available", ShadowToast.getTextOfLatestToast());
		// The screen stays open and nothing is stored, so nothing from a battle was applied.
		assertFalse(accept.isFinishing());
		assertEquals(0, Play.count(StoredChallenges.CONTENT_URI, null));
	}

	@Test
	public void onlyEffectivenessRowsOpenTheEfficiencyDetail() throws Exception {
		CodeMonActivity main = Play.start();
		Rival rival = new Rival("rival");
		// The rival scans the scroll first, so it has one to attach to its challenge.
		rival.scan(Play.SCROLL);
		rival.challenge(rival.scan(Play.RIVAL_4), null, "ELEMENT_8", "UNCOMMON");
		Play.scan(Play.LEVEL_4);
		AcceptChallengeActivity accept = Play.acceptFromArena1(main);
		Play.pickCodemon(accept);
		ChallengeResultActivity result = Play.fight(accept);
		ListView turns = Play.watchReplay(result);

		ChallengeTurnsAdapter rows = (ChallengeTurnsAdapter) turns.getAdapter();
		assertEquals(ChallengeTurnsAdapter.TurnAction.UseScroll, rows.getAction(0));
		// Tapping the scroll row opens no efficiency detail, while the effectiveness row at index
		// 1 shows it.
		Play.click(turns, 0);
		assertNull(result.findViewById(R.id.efficiency_global));
		assertEquals(ChallengeTurnsAdapter.TurnAction.DisplayEffectiveness, rows.getAction(1));
		Play.click(turns, 1);
		assertTrue(result.findViewById(R.id.efficiency_global).isShown());
	}
}
