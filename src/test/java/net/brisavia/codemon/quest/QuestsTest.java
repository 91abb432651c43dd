/*
 * Checks the quest screen. The first tutorial quest is resolved by a scan and rewards one codemon.
 * Once the tutorials are finished, a ten-scan quest keeps counting scans even after a pause and
 * resume. A server-side event appears with its title and details. Tests drive the dashboard's
 * quest button, follow or build the started activity, and poll its views until asynchronous
 * updates show; codemons counts provider rows to measure the reward.
 */
package net.brisavia.codemon.quest;

import static net.brisavia.codemon.players.ProfileActivityTest.follow;
import static net.brisavia.codemon.players.ProfileActivityTest.startGame;
import static net.brisavia.codemon.players.ProfileActivityTest.text;
import static net.brisavia.codemon.players.achievements.AchievementsTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.concurrent.Callable;

import net.brisavia.codemon.CodeMonActivity;
import net.brisavia.codemon.R;
import net.brisavia.codemon.TestApplication;
import net.brisavia.codemon.TestUtil;
import net.brisavia.codemon.provider.CodeMons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QuestsTest {

	@Test
	public void theFirstScanEarnsTheTutorialsCodemon() throws Exception {
		CodeMonActivity main = startGame();
		main.findViewById(R.id.questButton).performClick();
		final Activity quest = follow(main);
		assertEquals(quest.getString(R.string.tutorial_scan_something), text(quest, R.id.questDescription));
		// The resolve button stays disabled until the quest's condition is met.
		assertFalse(quest.findViewById(R.id.questResolveButton).isEnabled());

		scan(main, "4006381333931");
		// Counted after the scan, so the scanned codemon is not mistaken for the reward checked
		// below.
		final int codemons = codemons(quest);
		TestUtil.waitUntil("quest resolved", new Callable<Boolean>() {
			public Boolean call() {
				return quest.findViewById(R.id.questResolveButton).isEnabled();
			}
		});
		quest.findViewById(R.id.questResolveButton).performClick();
		TestUtil.waitUntil("reward shown", new Callable<Boolean>() {
			public Boolean call() {
				// The reward view exists only after resolving, so its appearance marks the reward
				// as given.
				return quest.findViewById(R.id.rewardDescription) != null;
			}
		});
		assertEquals(codemons + 1, codemons(quest));
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(quest).getInt(QuestActivity.PREF_NUM_COMPLETED_CHALLENGES, 0));
		// The quest view is hidden while the reward is showing.
		assertEquals(View.GONE, quest.findViewById(R.id.view_quest).getVisibility());

		((View) quest.findViewById(R.id.rewardDescription).getParent().getParent()).performClick();
		TestUtil.waitUntil("next quest", new Callable<Boolean>() {
			public Boolean call() {
				return quest.getString(R.string.tutorial_accept_challenge).equals(text(quest, R.id.questDescription));
			}
		});
		assertEquals(View.VISIBLE, quest.findViewById(R.id.view_quest).getVisibility());
	}

	@Test
	public void afterTheTutorialsAScanQuestCountsTheScans() throws Exception {
		CodeMonActivity main = startGame();
		// the tutorials were done before
		for (TutorialQuest.TutorialQuestAction a : TutorialQuest.TutorialQuestAction.values()) {
			// Every tutorial key is set to "Finished" before the quest screen opens, so the screen
			// skips past them.
			PreferenceManager.getDefaultSharedPreferences(main).edit().putString(TutorialQuest.getKey(a), "Finished").commit();
		}
		main.findViewById(R.id.questButton).performClick();
		// Built through a controller rather than followed, so the test can pause and resume it.
		ActivityController<QuestActivity> screen = Robolectric.buildActivity(QuestActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		final Activity quest = screen.get();
		assertEquals(quest.getString(R.string.description_quest_Any10), text(quest, R.id.questDescription));
		assertEquals("0 of 10", text(quest, R.id.questProgress));
		// the player leaves the screen and comes back; it goes on refreshing
		screen.pause().resume();
		scan(main, "4006381333931");
		// Two different barcodes, so each counts as a separate scan.
		scan(main, "9780201379624");
		TestUtil.waitUntil("progress counted", new Callable<Boolean>() {
			public Boolean call() {
				return "2 of 10".equals(text(quest, R.id.questProgress));
			}
		});
		// Two scans out of ten are not enough to resolve.
		assertFalse(quest.findViewById(R.id.questResolveButton).isEnabled());
	}

	@Test
	public void anEventInAnyReplyIsShownWithItsDetails() throws Exception {
		// The event is started on the server before the game starts, so the game's first replies
		// already carry it.
		TestApplication.sServer.startEvent("Fire week", "BattleBoost", 3, -1, 3 * 3600000L);
		CodeMonActivity main = startGame();
		main.findViewById(R.id.questButton).performClick();
		Activity quest = follow(main);
		View event = quest.findViewById(R.id.eventLayout);
		assertEquals(View.VISIBLE, event.getVisibility());
		assertEquals("Fire week", text(event, R.id.eventTitle));
		// Tapping the event reveals its description.
		event.performClick();
		assertTrue(text(quest, R.id.eventDescription).length() > 0);
		// The description is also the failure message, so a mismatch shows the actual text.
		assertTrue(text(quest, R.id.eventDescription), text(quest, R.id.eventDescription).contains("Codemons"));
	}

	private static int codemons(Activity a) {
		Cursor c = a.getContentResolver().query(CodeMons.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
