/*
 * Robolectric tests of help pages and tutorials. The first test opens help from the game's menu,
 * steps through topics and subtopics, and checks that help opened inside the market shows the
 * market's topic. The second test starts the game twice and expects the tutorials only on the
 * first launch. openMarket clicks through to the market and waits out the tutorial delay. list,
 * click and open drive a help page's topic list, where open follows the started intent to the next
 * HelpActivity.
 */
package net.brisavia.codemon.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.brisavia.codemon.CodeMonActivity;
import net.brisavia.codemon.R;
import net.brisavia.codemon.ShoppingCenterActivity;
import net.brisavia.codemon.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void helpOpensEachTopicsTextAndAScreenItsOwnTopic() throws Exception {
		CodeMonActivity game = TestUtil.startGame().get();
		// A fresh game first shows the welcome tutorial.
		assertEquals(game.getString(R.string.tutorial_welcome_title), text(game, R.id.tutorial_fullscreen_title));

		shadowOf(game).clickMenuItem(R.id.menu_help);
		HelpActivity home = TestUtil.follow(game);
		assertEquals(game.getString(R.string.help_title_home), text(home, R.id.helpTitle));
		assertEquals(game.getString(R.string.help_text_home), text(home, R.id.helpContent));
		// the header, then Facebook, Codemon, ArcaneCodemon, Scan, Codiseum, Market, Codebook, About
		assertEquals(9, list(home).getAdapter().getCount());
		// Position 0 is the header, so Codiseum sits at 5 and About at 8.
		HelpActivity codiseum = open(home, 5);
		assertEquals(game.getString(R.string.help_title_codiseum), text(codiseum, R.id.helpTitle));
		assertEquals(game.getString(R.string.help_text_codiseum), text(codiseum, R.id.helpContent));
		// The header plus four subtopics; position 4 is the codebot topic.
		assertEquals(1 + 4, list(codiseum).getAdapter().getCount());
		assertEquals(game.getString(R.string.help_title_codebot), text(open(codiseum, 4), R.id.helpTitle));
		assertEquals("Codemon 1.0", text(open(home, 8), R.id.helpTitle));
		// Position 1 is Facebook, which starts a view intent instead of another help page.
		click(home, 1);
		assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());

		ShoppingCenterActivity market = openMarket(game);
		// The market opens on its own tutorial first.
		assertEquals(game.getString(R.string.help_title_market), text(market, R.id.tutorial_fullscreen_title));
		shadowOf(market).clickMenuItem(R.id.menu_help);
		// The help text is read from the market activity itself, so choosing help there shows the
		// help content in that same screen.
		assertEquals(game.getString(R.string.help_title_market), text(market, R.id.helpTitle));
		assertEquals(game.getString(R.string.help_text_market), text(market, R.id.helpContent));
	}

	@Test
	public void eachTutorialShowsOnce() throws Exception {
		// The second launch reuses the state left by the first within this test, so neither
		// tutorial appears again.
		for (int launch = 0; launch < 2; launch++) {
			ActivityController<CodeMonActivity> game = TestUtil.startGame();
			Activity market = openMarket(game.get());
			assertEquals(launch == 0, game.get().findViewById(R.id.tutorial_fullscreen_title) != null);
			assertEquals(launch == 0, market.findViewById(R.id.tutorial_fullscreen_title) != null);
			// The first game is torn down before the second launch.
			game.pause().stop().destroy();
		}
	}

	private static ShoppingCenterActivity openMarket(CodeMonActivity game) throws Exception {
		// checkedPerformClick returns false unless the button actually handled the click, so the
		// assert fails if it was refused.
		assertTrue(shadowOf((View) game.findViewById(R.id.openMarketButton)).checkedPerformClick());
		ShoppingCenterActivity market = TestUtil.follow(game);
		// tutorials show 200 ms after they are asked for
		TestUtil.runFor(500);
		return market;
	}

	private static ListView list(Activity help) {
		return (ListView) help.findViewById(R.id.helpSubsections);
	}

	private static void click(Activity help, int position) {
		// No row view is passed, and the row's id is given as its position.
		list(help).performItemClick(null, position, position);
	}

	private static HelpActivity open(HelpActivity help, int position) throws Exception {
		click(help, position);
		return TestUtil.follow(help);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
