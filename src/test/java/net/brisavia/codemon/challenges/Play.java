package net.brisavia.codemon.challenges;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.concurrent.Callable;

import net.brisavia.codemon.CodeMonActivity;
import net.brisavia.codemon.R;
import net.brisavia.codemon.TestUtil;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.challenges.adapters.ChallengeTurnsAdapter;
import net.brisavia.codemon.game.ScanResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The player's side in the battle tests: the game started and logged in, barcodes scanned,
 * screens followed, lists read and tapped.
 */
public class Play {

	/** Codemons of level 4, 4 and 1, and an uncommon ELEMENT_8 scroll, as the server breeds them. */
	static final String LEVEL_4 = "4000000000000", LEVEL_4B = "4000000000019", LEVEL_1 = "4000000000003", SCROLL = "4000000000001";
	/** The rival's codemons of level 4, 4 and 3. */
	static final String RIVAL_4 = "4000000000002", RIVAL_4B = "4000000000018", RIVAL_3 = "4000000000006";

	static CodeMonActivity start() throws Exception {
		final CodeMonActivity main = Robolectric.buildActivity(CodeMonActivity.class).setup().get();
		TestUtil.waitUntil("logged in, the dashboard shown", new Callable<Boolean>() {
			public Boolean call() {
				return me() != null && main.findViewById(R.id.splashscreen).getVisibility() == View.GONE;
			}
		});
		return main;
	}

	static ActivityController<CodiseumActivity> codiseum(CodeMonActivity main) {
		main.findViewById(R.id.showChallengesButton).performClick();
		return next(main, CodiseumActivity.class);
	}

	static AcceptChallengeActivity acceptFromArena1(CodeMonActivity main) throws Exception {
		CodiseumActivity codiseum = codiseum(main).get();
		ListView arena1 = list(tab(codiseum, 2));
		waitForRows("the open challenge in arena 1", arena1, 1);
		click(arena1, 0);
		return next(codiseum, AcceptChallengeActivity.class).get();
	}

	/** Accepts with the codemon picked: the battle is fought and its result shown. */
	static ChallengeResultActivity fight(final AcceptChallengeActivity accept) throws Exception {
		accept.findViewById(R.id.challenge_accept).performClick();
		TestUtil.waitUntil("the battle fought", new Callable<Boolean>() {
			public Boolean call() {
				return accept.isFinishing();
			}
		});
		return next(accept, ChallengeResultActivity.class).get();
	}

	/**
	 * Taps the tutorial away that covers the first battle shown, then waits for the replay to end.
	 */
	static ListView watchReplay(final ChallengeResultActivity result) throws Exception {
		TestUtil.waitUntil("the tutorial over the replay", new Callable<Boolean>() {
			public Boolean call() {
				View title = result.findViewById(R.id.tutorial_fullscreen_title);
				return title != null && title.isShown();
			}
		});
		((View) result.findViewById(R.id.tutorial_fullscreen_title).getParent().getParent()).performClick();
		final ListView turns = (ListView) result.findViewById(R.id.battleDescription);
		TestUtil.waitUntil("the replay played", new Callable<Boolean>() {
			public Boolean call() {
				ChallengeTurnsAdapter rows = (ChallengeTurnsAdapter) turns.getAdapter();
				return result.findViewById(R.id.challengeResultInfo).isShown() && rows.getCount() == rows.getRealCount();
			}
		});
		return turns;
	}

	static String me() {
		return ApiFactory.getInstance().getLoggedInUsername();
	}

	/**
	 * Scans through the game's API, then brings the caught codemons in with the game's own sync;
	 * scrolls come with the scan's answer.
	 */
	static void scan(String... barcodes) throws Exception {
		Answers<ScanResponse> scans = new Answers<ScanResponse>();
		for (String barcode : barcodes) {
			ApiFactory.getInstance().scan(barcode, scans);
		}
		scans.waitFor(barcodes.length);
		Answers<Boolean> sync = new Answers<Boolean>();
		ApiFactory.getInstance().syncCodemons(sync);
		sync.waitFor(1);
	}

	/** Counts the answers to the requests it listens to; a refusal fails the test. */
	static class Answers<T> implements GenericListener<T> {
		private int mCount;

		public void onOperationCompleted(T result) {
			mCount++;
		}

		public void onError(String message) {
			throw new AssertionError(message);
		}

		void waitFor(final int answers) throws Exception {
			TestUtil.waitUntil(answers + " answers", new Callable<Boolean>() {
				public Boolean call() {
					return mCount == answers;
				}
			});
		}
	}

	/** The activity that the given one started last, created and resumed. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !i.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", started " + i);
		}
		return Robolectric.buildActivity(type, i).setup();
	}

	/** Opens the picker the screen asked for with a result and taps its first codemon. */
	static int pickCodemon(Activity screen) throws Exception {
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		CodemonListBattleActivity picker = Robolectric.buildActivity(CodemonListBattleActivity.class, asked).setup().get();
		final ListView list = list(picker.getSupportFragmentManager().findFragmentById(R.id.mainFragment));
		TestUtil.waitUntil("codemons listed", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		int shown = list.getAdapter().getCount();
		click(list, 0);
		shadowOf(screen).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return shown;
	}

	static Fragment tab(FragmentActivity a, int position) {
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	static ListView list(Fragment f) {
		return (ListView) ((ViewGroup) f.getView().findViewById(R.id.list)).getChildAt(0);
	}

	static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	static int count(Uri uri, String where) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** A column of the one row that matches. */
	static int value(Uri uri, String column, String where) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] { column }, where, null, null);
		if (c.getCount() != 1 || !c.moveToFirst()) {
			throw new AssertionError(c.getCount() + " rows where " + where);
		}
		int v = c.getInt(0);
		c.close();
		return v;
	}

	static void waitForRows(String what, final ListView list, final int rows) throws Exception {
		TestUtil.waitUntil(what, new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
	}
}
