/*
 * Plays through the codebook and the codemon list under Robolectric. Codemons are caught by
 * building ScanResultActivity with barcodes, and each screen is followed by reading the intent the
 * previous one started and building that activity. The first test filters by primary element,
 * switches to the XP-ascending sort and opens the detail pager; the second filters the arcane list
 * reached from the profile. Helpers poll with TestUtil.waitUntil because the lists fill later.
 */
package net.brisavia.codemon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.concurrent.Callable;

import net.brisavia.codemon.codebook.CodebookFragment;
import net.brisavia.codemon.codebook.CodebookWithArcaneActivity;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.scanresult.ScanResultActivity;
import net.brisavia.codemon.ui.ServerListHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

	@Test
	public void theCodebookListsTheCollectionFilteredSortedAndPagedInDetail() throws Exception {
		CodeMonActivity main = Robolectric.buildActivity(CodeMonActivity.class).setup().get();
		TestUtil.runFor(3000);
		// elements 3/6, 1/0, 0/7 and 3/3
		catchCodemons(main, "1001", "1002", "1003", "1004");

		main.findViewById(R.id.codemonListButton).performClick();
		CodebookWithArcaneActivity codebook = open(main, CodebookWithArcaneActivity.class);
		page(codebook, CodebookFragment.class).getView().findViewById(R.id.buttonCentral).performClick();
		final CodemonListActivity list = open(codebook, CodemonListActivity.class);
		waitForRows(list, 4);

		shadowOf(list).clickMenuItem(R.id.menu_search);
		((Spinner) list.findViewById(R.id.filter_primary_element)).setSelection(3 + 1);
		list.findViewById(R.id.filter_button).performClick();
		waitForRows(list, 2);
		assertEquals(3, codemon(list, 0).getElementPrimary());

		// Navigation item 1 switches the sort, which is stored as XpAsc in preferences.
		list.getSupportActionBar().setSelectedNavigationItem(1);
		TestUtil.runFor(500);
		waitForRows(list, 2);
		assertEquals("XpAsc", android.preference.PreferenceManager.getDefaultSharedPreferences(list).getString("codemon.list.sort.type.string", null));
		assertEquals(true, codemon(list, 0).getXp() <= codemon(list, 1).getXp());

		ListView rows = rows(list);
		// Taps the second row; the detail pager then has two pages, matching the two filtered
		// rows, and opens on the tapped one.
		rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
		CodemonDetailActivity detail = open(list, CodemonDetailActivity.class);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void filteringTheArcaneListKeepsItArcane() throws Exception {
		CodeMonActivity main = Robolectric.buildActivity(CodeMonActivity.class).setup().get();
		TestUtil.runFor(3000);
		catchCodemons(main, "1001");
		main.findViewById(R.id.viewProfileButton).performClick();
		Activity profile = open(main, net.brisavia.codemon.players.ProfileActivity.class);
		profile.findViewById(R.id.profile_item_codemons_arcane).performClick();
		CodemonListActivity list = open(profile, CodemonListActivity.class);
		waitForLoad(list);

		shadowOf(list).clickMenuItem(R.id.menu_search);
		TestUtil.runFor(500);
		list.findViewById(R.id.filter_button).performClick();
		waitForLoad(list);
		// Only 1001 was caught, and after filtering the list is empty, so the filter stayed within
		// the arcane codemons.
		assertEquals(0, rows(list).getAdapter().getCount());
	}

	private static void catchCodemons(CodeMonActivity main, String... barcodes) throws Exception {
		for (String barcode : barcodes) {
			Robolectric.buildActivity(ScanResultActivity.class, new Intent(main, ScanResultActivity.class)
					.putExtra(ScanResultActivity.EXTRA_BARCODE, barcode)).setup();
		}
		// Each barcode has to add exactly one normal codemon for the count to match.
		final int n = barcodes.length;
		TestUtil.waitUntil("the codemons", new Callable<Boolean>() {
			public Boolean call() {
				return net.brisavia.codemon.dao.CodemonDao.getNumNormalCodemons(Application.getContext()) == n;
			}
		});
	}

	private static <T extends Activity> T open(Activity from, Class<T> type) {
		// The intent is consumed here, so each call checks the next screen started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Fragment page(FragmentActivity activity, Class<?> type) {
		// Returns the first fragment of that type the manager holds; if there is none, the test
		// fails with an AssertionError.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static ListView rows(Activity list) {
		ServerListHandler handler = (ServerListHandler) list.findViewById(R.id.list);
		// The handler's first child is the list view itself.
		return (ListView) handler.getChildAt(0);
	}

	private static Codemon codemon(Activity list, int position) {
		return (Codemon) rows(list).getAdapter().getItem(position);
	}

	/**
	 * Finished once the loading view is gone, however many rows there are, so it also works where
	 * zero rows are expected.
	 */
	private static void waitForLoad(final Activity list) throws Exception {
		TestUtil.waitUntil("the list", new Callable<Boolean>() {
			public Boolean call() {
				// the handler's last child is its loading view
				ServerListHandler handler = (ServerListHandler) list.findViewById(R.id.list);
				return handler.getChildAt(3).getVisibility() == android.view.View.GONE;
			}
		});
	}

	private static void waitForRows(final Activity list, final int n) throws Exception {
		TestUtil.waitUntil(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// The list has to be visible as well as filled, and must hold exactly n rows.
				return rows(list).getVisibility() == android.view.View.VISIBLE && rows(list).getAdapter().getCount() == n;
			}
		});
	}
}
