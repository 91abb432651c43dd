/*
 * Robolectric tests of the player's own profile: its stats and unread badge, renaming, and
 * uploading a new picture. They also hold the static helpers that the messaging and player tests
 * reuse. startGame waits for login and the dashboard, and openProfile and follow build the next
 * screen from the intent just started. player makes an account on the test server and returns its
 * token.
 */
package net.brisavia.codemon.players;

import static net.brisavia.codemon.players.achievements.AchievementsTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import net.brisavia.codemon.CodeMonActivity;
import net.brisavia.codemon.R;
import net.brisavia.codemon.TestApplication;
import net.brisavia.codemon.TestUtil;
import net.brisavia.codemon.api.ApiFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

	@Test
	public void profileShowsThePlayerTakesANewNameAndPicture() throws Exception {
		CodeMonActivity main = startGame();
		String misty = player("Misty");
		// The message arrives while the first game is running, and the second start is what picks
		// up the unread count.
		TestUtil.post("message/send", "auth_token", misty, "message_rcpt", me(), "message_body", "Hello there");
		// the player comes back to the game, which asks for the unread count again
		final CodeMonActivity again = startGame();
		TestUtil.waitUntil("unread counted", new Callable<Boolean>() {
			public Boolean call() {
				return PreferenceManager.getDefaultSharedPreferences(again).getInt("pref.num.unread.inboc.int", 0) == 1;
			}
		});
		// One scan makes the profile read "1 barcodes, 1 scans".
		scan(again, "4006381333931");
		final Activity profile = openProfile(again);

		assertEquals(me(), text(profile, R.id.profile_username));
		// A new player starts with 200 credits and 0 codebucks.
		assertEquals("200", text(profile, R.id.profileCredits));
		assertEquals("0", text(profile, R.id.profileCodebucks));
		assertEquals("1 barcodes, 1 scans", text(profile.findViewById(R.id.profile_item_scans), R.id.profileItemText));
		View badge = profile.findViewById(R.id.profile_item_inbox).findViewById(R.id.profileBadge);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", ((TextView) badge).getText().toString());

		rename(profile, "Ash");
		TestUtil.waitUntil("renamed", new Callable<Boolean>() {
			public Boolean call() {
				return "Ash".equals(text(profile, R.id.profile_username));
			}
		});
		// The new name is stored in preferences, and Misty's server search for "ash" finds it.
		assertEquals("Ash", PreferenceManager.getDefaultSharedPreferences(profile).getString("pref.current.user.username.string", null));
		assertTrue(TestUtil.post("searchUsers.php", "auth_token", misty, "search_string", "ash").contains("username=\"Ash\""));

		profile.findViewById(R.id.profileImage).performClick();
		// Tapping the picture starts a GET_CONTENT request for a result.
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// the gallery answers with a picture of 400x300
		Uri uri = Uri.parse("content://gallery/holiday.png");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The PNG bytes are registered under the URI so the content resolver can return them when
		// the profile reads the picked picture.
		shadowOf(profile.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		final long id = ApiFactory.getInstance().getLoggedInUser().getUserId();
		TestUtil.waitUntil("picture uploaded", new Callable<Boolean>() {
			public Boolean call() {
				return TestApplication.sServer.pictures.containsKey(id);
			}
		});
		// The uploaded data starts with 0xFF, not the 0x89 that begins every PNG, so the gallery
		// file is not uploaded byte for byte.
		assertEquals(0xFF, TestApplication.sServer.pictures.get(id)[0] & 0xFF);
		Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.profileImage)).getDrawable()).getBitmap();
		// The 400 by 300 picture is shown 200 pixels wide.
		assertEquals(200, shown.getWidth());
	}

	@Test
	public void refusedNamesAreSaid() throws Exception {
		player("Misty");
		final Activity profile = openProfile(startGame());
		// "M" is refused with a toast before any server call, and the dialog stays open, so the
		// same field is typed into again.
		rename(profile, "M");
		assertEquals(profile.getString(R.string.username_length_minimun), ShadowToast.getTextOfLatestToast());
		((TextView) profile.findViewById(R.id.itemPrice)).setText("misty");
		profile.findViewById(R.id.dialog_ok).performClick();
		TestUtil.waitUntil("refused", new Callable<Boolean>() {
			public Boolean call() {
				return "This name is already taken".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(me(), text(profile, R.id.profile_username));
	}

	public static CodeMonActivity startGame() throws Exception {
		final CodeMonActivity main = Robolectric.buildActivity(CodeMonActivity.class).setup().get();
		TestUtil.waitUntil("logged in and the dashboard shown", new Callable<Boolean>() {
			public Boolean call() {
				// Login is done when the user id is positive, and the dashboard is shown once the
				// splash screen is GONE.
				return ApiFactory.getInstance().getLoggedInUser().getUserId() > 0
						&& main.findViewById(R.id.splashscreen).getVisibility() == View.GONE;
			}
		});
		return main;
	}

	public static Activity openProfile(CodeMonActivity main) {
		main.findViewById(R.id.viewProfileButton).performClick();
		// getNextStartedActivity takes the intent off the queue as the profile is built.
		return Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	public static Activity follow(Activity from) throws Exception {
		// Takes the next started intent and builds the activity class it names; fails if nothing
		// was started.
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	public static String player(String name) throws Exception {
		// (?s) lets .* cross line breaks, so the token attribute is found anywhere in the
		// response. The name doubles as the device id, so each name gets its own account.
		String token = TestUtil.post("getKey.php", "deviceId", name).replaceAll("(?s).*<token value=\"([^\"]*)\".*", "$1");
		TestUtil.post("updateUser.php", "auth_token", token, "userName", name);
		return token;
	}

	public static String me() {
		return ApiFactory.getInstance().getLoggedInUsername();
	}

	public static void rename(Activity profile, String name) {
		// Tapping the name opens a dialog whose text field has the id itemPrice.
		profile.findViewById(R.id.profile_username).performClick();
		((TextView) profile.findViewById(R.id.itemPrice)).setText(name);
		profile.findViewById(R.id.dialog_ok).performClick();
	}

	public static String text(Activity a, int id) {
		// Searches the window's decor view, so views outside the content layout are found too.
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
