/*
 * Checks where a scan leads. A codemon result is stored locally with its race marked known. Auras
 * and spells go into their racks and appear in the scan history. A barcode rescanned within its
 * wait shows as invalid with the time left. A network failure shows an error and stores nothing.
 * After cancelled scans, the player is offered another scanner app. dashboard builds the main
 * activity with an autofocus camera and lets startup run. scan clicks the scan button, answers the
 * scanner request with a barcode, builds the started ScanResultActivity and waits until its main
 * fragment has left loading. fragment, text and count read the shown fragment, a text view and
 * provider row counts.
 */
package net.brisavia.codemon.scanresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import net.brisavia.codemon.CodeMonActivity;
import net.brisavia.codemon.R;
import net.brisavia.codemon.TestApplication;
import net.brisavia.codemon.TestUtil;
import net.brisavia.codemon.dao.BarcodesDao;
import net.brisavia.codemon.players.ProfileActivity;
import net.brisavia.codemon.players.ScanHistoryActivity;
import net.brisavia.codemon.provider.Barcodes;
import net.brisavia.codemon.provider.CodeMons;
import net.brisavia.codemon.provider.inventory.AurasRack;
import net.brisavia.codemon.provider.inventory.SpellsRack;
import net.brisavia.codemon.util.CodemonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	@Test
	public void scanShowsTheCodemonKeepsItAndScanMoreOpensTheScannerAgain() throws Exception {
		CodeMonActivity main = dashboard();
		ActivityController<ScanResultActivity> shown = scan(main, "1001");
		ScanResultActivity result = shown.get();

		assertTrue(fragment(result) instanceof CodemonScanResultFragment);
		assertEquals("First find!", text(result, R.id.scanCounter));
		// Exactly one codemon with element pair 3 and 6 is stored, and that race is then recorded
		// as known.
		assertEquals(1, count(CodeMons.CONTENT_URI, "element_primary = 3 AND element_secondary = 6"));
		assertTrue(CodemonUtils.isRaceKnown(main, 3, 6));
		// the server's count of a new barcode already holds this scan
		assertEquals(1, count(Barcodes.CONTENT_URI, "value = 1001 AND resultType = 67 AND num_scans = 1"));
		// a rotated result screen keeps the codemon and sends no second scan
		result = shown.recreate().get();
		// Gives a second scan request time to happen, if recreating had sent one.
		TestUtil.runFor(500);
		assertTrue(fragment(result) instanceof CodemonScanResultFragment);

		result.findViewById(R.id.scan_more).performClick();
		// Scan more finishes the result screen; passing its result code back to the dashboard
		// makes it start the scanner again with request code 4, the same code scan asserts.
		assertTrue(result.isFinishing());
		// This takes the result-screen intent that scan only peeked at, so it stays queued until
		// now.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), shadowOf(result).getResultCode(), null);
		assertEquals(4, shadowOf(main).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void aurasAndSpellsGoToTheRacksAndTheProfileListsTheScans() throws Exception {
		CodeMonActivity main = dashboard();
		assertEquals("You found an aura!", text(scan(main, "1006").get(), R.id.scan_result_type));
		assertEquals("You found a spell!", text(scan(main, "1000").get(), R.id.scan_result_type));
		// Each rack holds one row with a count of 1.
		assertEquals(1, count(AurasRack.CONTENT_URI, "count = 1"));
		assertEquals(1, count(SpellsRack.CONTENT_URI, "count = 1"));

		main.findViewById(R.id.viewProfileButton).performClick();
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		profile.findViewById(R.id.profile_item_scans).performClick();
		ScanHistoryActivity history = Robolectric.buildActivity(ScanHistoryActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		// The history fills asynchronously, so it gets a fixed run before the rows are counted.
		TestUtil.runFor(500);
		ListView list = (ListView) history.findViewById(R.id.scanHistoryList);
		// Both scans made in this test are listed.
		assertEquals(2, list.getCount());
	}

	@Test
	public void aBarcodeScannedAgainWithinItsWaitShowsTheTimeLeft() throws Exception {
		CodeMonActivity main = dashboard();
		scan(main, "HELLO");
		// The second scan of the same barcode comes within its wait.
		ScanResultActivity again = scan(main, "HELLO").get();

		assertTrue(fragment(again) instanceof InvalidScanResultFragment);
		// The remaining wait is expected to end in "23 hours"; the text is the failure message.
		assertTrue(text(again, R.id.next_time), text(again, R.id.next_time).endsWith("23 hours"));
		// a text barcode is kept as the sum of its characters, and its count is sent with it
		Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(Barcodes.CONTENT_URI, null, null, null, null);
		// The repeated scan updated the existing barcode row instead of adding one.
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals(72 + 69 + 76 + 76 + 79, row.getLong(row.getColumnIndex("value")));
		// The stored num_scans must match the numScans parameter of the last scan request sent to
		// the server.
		assertEquals(row.getString(row.getColumnIndex("num_scans")), TestApplication.sServer.lastRequest("scan").get("numScans"));
		row.close();
	}

	@Test
	public void anUnreachableServerShowsTheNetworkError() throws Exception {
		CodeMonActivity main = dashboard();
		// The server is stopped before scanning, so the scan request fails.
		TestApplication.sServer.stop();
		ScanResultActivity result = scan(main, "1001").get();

		assertTrue(fragment(result) instanceof NetworkErrorFragment);
		assertEquals("Network error", text(result, R.id.error_description));
		// Nothing is stored when the request fails.
		assertEquals(0, count(Barcodes.CONTENT_URI, null));
	}

	@Test
	public void aPlayerWhoCancelsScanningIsOfferedAnotherScannerApp() throws Exception {
		// a player who never scanned: BarcodesDao keeps its count for the process's life
		Field count = BarcodesDao.class.getDeclaredField("sNumBarcodes");
		count.setAccessible(true);
		// setInt with a null target writes the static field.
		count.setInt(null, 0);
		CodeMonActivity main = dashboard();
		// every second cancel offers it; the count of cancels lives as long as the process
		for (int i = 0; i < 2 && main.findViewById(R.id.dialog_ok) == null; i++) {
			main.findViewById(R.id.scanButton).performClick();
			shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		}
		// Accepting the offer changes which scanner the next scan uses.
		main.findViewById(R.id.dialog_ok).performClick();

		main.findViewById(R.id.scanButton).performClick();
		Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
		// The next request is the implicit SCAN action with no component set, so any installed app
		// that handles that action can answer it.
		assertEquals(null, scanner.getComponent());
	}

	private static CodeMonActivity dashboard() throws Exception {
		// the device has an autofocus camera
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
		CodeMonActivity main = Robolectric.buildActivity(CodeMonActivity.class).setup().get();
		// Lets startup work finish before the test acts on the dashboard.
		TestUtil.runFor(3000);
		return main;
	}

	/**
	 * Taps scan, plays the scanner answering with the barcode and opens the screen the game starts.
	 */
	private static ActivityController<ScanResultActivity> scan(CodeMonActivity main, String barcode) throws Exception {
		main.findViewById(R.id.scanButton).performClick();
		ShadowActivity.IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
		// Every scanner request from the dashboard uses request code 4.
		assertEquals(4, scanner.requestCode);
		shadowOf(main).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
		ActivityController<ScanResultActivity> controller = Robolectric.buildActivity(ScanResultActivity.class,
				shadowOf(main).peekNextStartedActivity()).setup();
		final ScanResultActivity result = controller.get();
		TestUtil.waitUntil("the scan's answer", new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed: the fragment must not be the loading one, and it
				// must have created its view, so the texts read afterwards exist.
				return !(fragment(result) instanceof ScanResultActivity.LoadingFragment) && fragment(result).getView() != null;
			}
		});
		return controller;
	}

	private static Fragment fragment(ScanResultActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int count(Uri uri, String where) {
		// A null where clause counts every row of the table.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
