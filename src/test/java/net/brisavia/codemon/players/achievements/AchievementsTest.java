/*
 * Checks the scanning-spree achievement. Without Play Games, five quick scans send the unlock to
 * the server, and the local achievements list marks only that achievement as achieved. With Play
 * Games sign-in, the unlock and the achievements screen go through the Games API instead. scan is
 * also used by other test classes: it answers the game's scanner request with a barcode, builds
 * the activity the game starts next and waits until the local scan count grows.
 */
package net.brisavia.codemon.players.achievements;

import static net.brisavia.codemon.players.OtherPlayersTest.list;
import static net.brisavia.codemon.players.OtherPlayersTest.token;
import static net.brisavia.codemon.players.ProfileActivityTest.follow;
import static net.brisavia.codemon.players.ProfileActivityTest.me;
import static net.brisavia.codemon.players.ProfileActivityTest.openProfile;
import static net.brisavia.codemon.players.ProfileActivityTest.startGame;
import static net.brisavia.codemon.players.ProfileActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

import java.util.concurrent.Callable;

import net.brisavia.codemon.CodeMonActivity;
import net.brisavia.codemon.R;
import net.brisavia.codemon.TestUtil;
import net.brisavia.codemon.dao.BarcodesDao;
import net.brisavia.codemon.game.achievements.Achievement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

	@Test
	public void fiveScansInFiveMinutesUnlockTheScanningSpree() throws Exception {
		CodeMonActivity main = startGame();
		scanFive(main);
		// The server's achievements reply is polled until it lists scan_5_minute.
		TestUtil.waitUntil("unlock sent", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return TestUtil.post("achievementsGet.php", "auth_token", token(), "username", me()).contains("code=\"scan_5_minute\"");
			}
		});
		Activity profile = openProfile(main);
		profile.findViewById(R.id.profile_item_achievements).performClick();
		Activity achievements = follow(profile);
		ListView list = list(achievements, R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			Achievement a = (Achievement) list.getItemAtPosition(i);
			// For every row, achieved must be true exactly when the id is scan_5_minute; the id is
			// the failure message, so a failing row is named.
			assertEquals(a.getId(), a.getId().equals("scan_5_minute"), a.isAchieved());
			if (a.getId().equals("scan_bronze")) {
				// the row as the list shows it when scrolled to
				View row = list.getAdapter().getView(i, null, list);
				// The five scans also count toward the bronze scanning achievement, shown as
				// progress out of 100.
				assertEquals("5 / 100", text(row, R.id.customProgreessText));
			}
		}
		// Not signed in, so nothing reached the Games unlock stub.
		assertTrue(Games.unlockedForTest.isEmpty());
	}

	@Test
	public void signedInToPlayGamesUnlocksAndTheListGoThroughIt() throws Exception {
		// Sign-in must be allowed before the game starts, so the profile's sign-in button can
		// succeed.
		GameHelper.setSignInAllowedForTest(true);
		CodeMonActivity main = startGame();
		Activity profile = openProfile(main);
		profile.findViewById(R.id.google_sign_in_button).performClick();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.google_sign_out_button).getVisibility());
		profile.findViewById(R.id.profile_item_achievements).performClick();
		// Once signed in, the achievements item starts the Play Games achievements intent instead
		// of the local list.
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(profile).getNextStartedActivity().getAction());

		scanFive(main);
		// The same five scans, now made while signed in, unlock through the Games API.
		assertTrue(Games.unlockedForTest.contains(profile.getString(R.string.achievement_scanning_spree)));
	}

	private static void scanFive(CodeMonActivity main) throws Exception {
		for (int i = 0; i < 5; i++) {
			// The last digit varies from 0 to 4, so the loop makes five distinct barcodes.
			scan(main, "590123412345" + i);
		}
	}

	/**
	 * The player scans a barcode from the dashboard; the test plays the scanner.
	 */
	public static Activity scan(final CodeMonActivity main, String barcode) throws Exception {
		// Each call declares the autofocus camera, so scanning works no matter how the calling
		// test built the dashboard.
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
		// Count taken before the scan, for the wait at the end.
		final int before = BarcodesDao.getNumBarcodesScanned(main);
		main.findViewById(R.id.scanButton).performClick();
		// The first activity started for a result is the scanner request; replying RESULT_OK with
		// SCAN_RESULT plays the scanner's answer.
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
		Intent result = shadowOf(main).getNextStartedActivityForResult().intent;
		// The game then starts a second activity for a result; it is built from its intent's
		// component class and set up so its own lifecycle runs.
		Activity shown = Robolectric.buildActivity(Class.forName(result.getComponent().getClassName()).asSubclass(Activity.class), result)
				.setup().get();
		// The barcode is stored asynchronously, so the helper returns only once the count has
		// grown.
		TestUtil.waitUntil("scanned", new Callable<Boolean>() {
			public Boolean call() {
				return BarcodesDao.getNumBarcodesScanned(main) > before;
			}
		});
		return shown;
	}
}
