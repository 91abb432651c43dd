/*
 * Robolectric tests that walk from the dashboard into the codebook, its pager of races per
 * element, and the lists of codemons per element. dashboardWithCodemons seeds the app's stored
 * codemons by running the scan-result screen on four barcodes, then marks one race as met. open
 * builds whichever activity the given screen last started, using that screen's intent, so each
 * test moves from screen to screen as a user would. fragment and page look up the fragments being
 * shown, and level waits for an element's list to load before reading the level of one of its
 * rows.
 */
package net.brisavia.codemon.codebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import net.brisavia.codemon.ArcaneSummonActivity;
import net.brisavia.codemon.CodeMonActivity;
import net.brisavia.codemon.CodemonListFragment;
import net.brisavia.codemon.R;
import net.brisavia.codemon.TestUtil;
import net.brisavia.codemon.dao.CodemonDao;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.scanresult.ScanResultActivity;
import net.brisavia.codemon.ui.ServerListHandler;
import net.brisavia.codemon.util.CodemonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CodebookTest {

	@Test
	public void theCodebookShowsTheRacesAndItsListsSortEveryPage() throws Exception {
		CodeMonActivity main = dashboardWithCodemons();
		// The codebook is started by the dashboard, so open(main) builds it from the intent this
		// click queued.
		main.findViewById(R.id.codemonListButton).performClick();
		FragmentActivity codebook = (FragmentActivity) open(main).get();
		View normal = fragment(codebook, CodebookFragment.class).getView();
		// One element button is enabled and another disabled, going by the seeded codemons;
		// button4 is the one clicked below, and it leads to element 3.
		assertTrue(normal.findViewById(R.id.button4).isEnabled());
		assertFalse(normal.findViewById(R.id.button6).isEnabled());
		fragment(codebook, CodebookArcaneFragment.class).getView().findViewById(R.id.buttonCentral).performClick();
		// getNextStartedActivity takes this intent off the queue, so the open(codebook) call below
		// sees the intent queued by the button4 click instead.
		assertEquals(ArcaneSummonActivity.class.getName(), shadowOf(codebook).getNextStartedActivity().getComponent().getClassName());

		normal.findViewById(R.id.button4).performClick();
		FragmentActivity community = (FragmentActivity) open(codebook).get();
		// page also asserts that the pager opened on element 3.
		View races = page(community, 3).getView();
		// race 3/6 owned, 3/0 met but not owned, 3/2 unknown
		assertTrue(races.findViewById(R.id.button7).isEnabled());
		// Going by the comment above, the button and image ids run one above the race number: 7
		// for 3/6, 1 for 3/0, 3 for 3/2.
		assertTrue(races.findViewById(R.id.button1).isEnabled());
		// The race that was met but not owned gets a colour filter on its image, while the owned
		// race's image has none.
		assertNotNull(((ImageView) races.findViewById(R.id.codedeck_image_1)).getColorFilter());
		assertNull(((ImageView) races.findViewById(R.id.codedeck_image_7)).getColorFilter());
		assertEquals("Unknown", ((TextView) races.findViewById(R.id.codedeck_text_3)).getText().toString());

		races.findViewById(R.id.buttonCentral).performClick();
		CodemonElementListActivity lists = (CodemonElementListActivity) open(community).get();
		// Element 3 holds 3/6 at level 5 and 3/1 at level 1, and the first row starts out as the
		// level 5 one.
		assertEquals(5, level(lists, 3, 0));
		// Choosing the second sort re-sorts every element's page, not just the one shown. Element
		// 3 then starts with level 1, and element 4 (4/4 at level 2, 4/2 at level 3) starts with
		// level 2, matching an ascending order by level.
		lists.getSupportActionBar().setSelectedNavigationItem(1);
		TestUtil.runFor(500);
		assertEquals(1, level(lists, 3, 0));
		assertEquals(2, level(lists, 4, 0));
	}

	@Test
	public void comingBackFromTheListsShowsTheElementThatWasOpen() throws Exception {
		CodeMonActivity main = dashboardWithCodemons();
		// the pager that always shows the normal races hosts the same pages
		for (Class<? extends Activity> type : Arrays.asList(CodebookCommunityActivity.class, CodebookCommunityBaseActivity.class)) {
			// The extra opens each pager on element 3.
			ActivityController<?> community = Robolectric.buildActivity(type,
					new Intent(main, type).putExtra(CodebookCommunityActivity.ELEMENT_EXTRA, 3)).setup();
			page((FragmentActivity) community.get(), 3).getView().findViewById(R.id.buttonCentral).performClick();
			// The community screen is paused before the lists screen runs, and resumed after the
			// result arrives, to match a real round trip.
			community.pause();
			Activity lists = open(community.get()).get();
			// the pager's next copy of element 0
			((ViewPager) lists.findViewById(R.id.pager)).setCurrentItem(24);
			lists.finish();

			// Delivers the lists screen's result code and intent back to the request that started
			// it, as the system would. That request is still queued because open only peeks.
			shadowOf(community.get()).receiveResult(shadowOf(community.get()).getNextStartedActivityForResult().intent,
					shadowOf(lists).getResultCode(), shadowOf(lists).getResultIntent());
			community.resume();
			// 16 and 24 both leave 0 when divided by 8, so both positions show element 0 in their
			// own pager.
			assertEquals(16, ((ViewPager) community.get().findViewById(R.id.pager)).getCurrentItem());
		}
	}

	/**
	 * Catches codemons of races 3/6 (level 5), 3/1 (level 1), 4/4 (level 2) and 4/2 (level 3); the
	 * player has also met race 3/0.
	 */
	private static CodeMonActivity dashboardWithCodemons() throws Exception {
		// runFor(3000) lets the dashboard's startup work run before any scan.
		final CodeMonActivity main = Robolectric.buildActivity(CodeMonActivity.class).setup().get();
		TestUtil.runFor(3000);
		for (String barcode : new String[] { "1001", "1012", "1020", "1043" }) {
			Robolectric.buildActivity(ScanResultActivity.class, new Intent(main, ScanResultActivity.class)
					.putExtra(ScanResultActivity.EXTRA_BARCODE, barcode)).setup();
		}
		// Scans are saved asynchronously, so this waits until all four normal codemons are stored.
		TestUtil.waitUntil("the codemons", new Callable<Boolean>() {
			public Boolean call() {
				return CodemonDao.getNumNormalCodemons(main) == 4;
			}
		});
		CodemonUtils.setRaceKnown(main, 3, 0);
		return main;
	}

	private static ActivityController<? extends Activity> open(Activity from) throws Exception {
		// peekNextStartedActivity leaves the intent queued, so a caller can still take it later
		// with getNextStartedActivityForResult.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		// The 200 ms run lets the new screen's posted work finish before callers query its views.
		TestUtil.runFor(200);
		return controller;
	}

	private static Fragment fragment(FragmentActivity activity, Class<?> type) {
		// Returns the first fragment of the given type, and fails the test if none is attached.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static CodebookCommunityBaseFragment page(FragmentActivity community, int element) {
		ViewPager pager = (ViewPager) community.findViewById(R.id.pager);
		// Current item mod 8 gives the element. The pager can keep neighbouring pages alive, so
		// the fragment is then matched by its element rather than taken as the first one found.
		assertEquals(element, pager.getCurrentItem() % 8);
		for (Fragment f : community.getSupportFragmentManager().getFragments()) {
			if (f instanceof CodebookCommunityBaseFragment && ((CodebookCommunityBaseFragment) f).mElement == element) {
				return (CodebookCommunityBaseFragment) f;
			}
		}
		throw new AssertionError("no page of element " + element);
	}

	/**
	 * The level of the codemon at a row of the page listing an element's codemons.
	 */
	private static int level(final FragmentActivity lists, final int element, final int row) throws Exception {
		// The one-slot array lets the callback hand the found ListView back to this method.
		final ListView[] list = new ListView[1];
		TestUtil.waitUntil("the list of element " + element, new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : lists.getSupportFragmentManager().getFragments()) {
					if (f instanceof CodemonListFragment && f.getArguments().getInt(CodemonListFragment.EXTRA_FILTER_PRIMARY) == element) {
						// The ListView is the first child of the ServerListHandler inside the
						// fragment.
						list[0] = (ListView) ((ServerListHandler) f.getView().findViewById(R.id.list)).getChildAt(0);
					}
				}
				// Both seeded elements, 3 and 4, hold exactly two codemons, which is why the wait
				// expects a count of 2.
				return list[0] != null && list[0].getVisibility() == View.VISIBLE && list[0].getAdapter().getCount() == 2;
			}
		});
		return ((Codemon) list[0].getAdapter().getItem(row)).getLevel();
	}
}
