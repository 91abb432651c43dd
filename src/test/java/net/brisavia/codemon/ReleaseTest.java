/*
 * Robolectric tests of releasing a caught codemon from its detail screen. Each test first goes
 * through detailOfACaughtCodemon. That helper starts the game, catches the codemon of barcode 1001
 * through the scan result screen and opens that codemon's detail screen. The first test confirms
 * the release and waits for the screen to close, then checks the local codemon count and the
 * logged-in user's release counters. The second test marks the codemon as in a challenge, then as
 * listed for sale, and expects each release attempt to stop at a toast.
 */
package net.brisavia.codemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import java.util.concurrent.Callable;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.dao.CodemonDao;
import net.brisavia.codemon.provider.CodeMons;
import net.brisavia.codemon.scanresult.ScanResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReleaseTest {

	@Test
	public void aConfirmedReleaseRemovesTheCodemonAndCountsIt() throws Exception {
		final CodemonDetailActivity detail = detailOfACaughtCodemon();

		// The menu item only opens the confirmation dialog; nothing is released until its OK
		// button is clicked on the next line.
		shadowOf(detail).clickMenuItem(R.id.menu_release_codemon);
		detail.findViewById(R.id.dialog_ok).performClick();
		// The release ends by finishing the screen. waitUntil keeps the main looper and background
		// work running for up to 20 seconds until then, so the counts below are read only after
		// the release is done.
		TestUtil.waitUntil("the release", new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		assertEquals(0, CodemonDao.getNumNormalCodemons(detail));
		assertEquals(1, ApiFactory.getInstance().getLoggedInUser().getReleaseCounter());
		// This is 5 because the only codemon released was the level 5 one caught from barcode
		// 1001.
		assertEquals(5, ApiFactory.getInstance().getLoggedInUser().getMaxLevelReleased());
	}

	@Test
	public void aCodemonOnAChallengeOrForSaleIsNotReleased() throws Exception {
		CodemonDetailActivity detail = detailOfACaughtCodemon();
		ContentValues values = new ContentValues();
		values.put("challenge_id", "7");
		// With no selection the update reaches every row of CodeMons, which here holds only the
		// one caught codemon.
		detail.getContentResolver().update(CodeMons.CONTENT_URI, values, null, null);
		shadowOf(detail).clickMenuItem(R.id.menu_release_codemon);
		assertEquals("This codemon is in a challenge", ShadowToast.getTextOfLatestToast());

		// values still holds challenge_id from the first update, so that column is written again
		// here together with listing_id.
		values.put("challenge_id", "");
		values.put("listing_id", 3);
		detail.getContentResolver().update(CodeMons.CONTENT_URI, values, null, null);
		shadowOf(detail).clickMenuItem(R.id.menu_release_codemon);
		assertEquals("This codemon is for sale", ShadowToast.getTextOfLatestToast());
		// Both refusals leave the screen open and the codemon in the database.
		assertTrue(!detail.isFinishing());
		assertEquals(1, CodemonDao.getNumNormalCodemons(detail));
	}

	/**
	 * Starts the game, catches the codemon of barcode 1001 (level 5) and opens its detail screen.
	 */
	private static CodemonDetailActivity detailOfACaughtCodemon() throws Exception {
		final CodeMonActivity main = Robolectric.buildActivity(CodeMonActivity.class).setup().get();
		// Three seconds of game clock and real time let the game's start settle before the scan.
		TestUtil.runFor(3000);
		Robolectric.buildActivity(ScanResultActivity.class, new Intent(main, ScanResultActivity.class)
				.putExtra(ScanResultActivity.EXTRA_BARCODE, "1001")).setup();
		// The scan result screen catches the codemon in the background; this polls until the local
		// database holds it.
		TestUtil.waitUntil("the codemon", new Callable<Boolean>() {
			public Boolean call() {
				return CodemonDao.getNumNormalCodemons(main) == 1;
			}
		});
		// The query has no selection, so its first row is the only codemon; that row's _id is the
		// detail screen's extra.
		Cursor row = main.getContentResolver().query(CodeMons.CONTENT_URI, null, null, null, null);
		row.moveToFirst();
		Intent intent = new Intent(main, CodemonDetailActivity.class).putExtra(CodemonDetailActivity.EXTRAS_CODEMON_ID,
				row.getString(row.getColumnIndex("_id")));
		row.close();
		return Robolectric.buildActivity(CodemonDetailActivity.class, intent).setup().get();
	}
}
