/*
 * Drives the settings screen opened from the game's menu to check three things: a rename reaches
 * the logged-in username, four toggles change both the stored preferences and the sound manager's
 * in-memory flags, and an invalid or unchanged name leaves everything as it was. openSettings
 * follows the activity the menu starts. rename opens the username entry through tap, types into
 * its dialog and confirms. waitForName, or a toast check, then polls until the asynchronous answer
 * shows. field reads private fields by reflection so the sound manager's state can be checked
 * directly.
 */
package net.brisavia.codemon.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListAdapter;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.CodeMonActivity;
import net.brisavia.codemon.R;
import net.brisavia.codemon.TestUtil;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.sound.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushPreferencesActivityTest {

	@Test
	public void settingsRenameSwitchAndOpenTheTransfer() throws Exception {
		CodeMonActivity game = TestUtil.startGame().get();
		PushPreferencesActivity settings = openSettings(game);
		rename(settings, "Ann");
		// The summary is polled rather than asserted at once because the rename finishes
		// asynchronously; only after it changes is the logged-in name compared.
		waitForName(settings, "Ann");
		assertEquals("Ann", ApiFactory.getInstance().getLoggedInUsername());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// One tap each flips a preference away from the default read back below: true for the
		// three sound and push keys, false for disable_interaction.
		for (String key : new String[] { "enableSounds", "enableMusic", "disable_interaction", "pushMessages" }) {
			tap(settings, key);
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		assertFalse(prefs.getBoolean("enableSounds", true));
		assertFalse(prefs.getBoolean("enableMusic", true));
		assertFalse(prefs.getBoolean("pushMessages", true));
		assertTrue(prefs.getBoolean("disable_interaction", false));
		// Checks that the sound manager's own fields changed too, not only the stored preferences.
		assertFalse((Boolean) field(SoundManager.getInstance(), "mSoundEnabled"));
		assertFalse((Boolean) field(SoundManager.getInstance(), "mMusicEnabled"));
		// Turning disable_interaction on is expected to switch on kid-safe mode, which the profile
		// checks at the end rely on.
		assertTrue(Application.getKidSafe());

		tap(settings, "transfer_account");
		assertEquals(TransferAccountActivity.class, TestUtil.follow(settings).getClass());

		// kid-safe: the profile hides its social entries
		assertTrue(shadowOf((View) game.findViewById(R.id.viewProfileButton)).checkedPerformClick());
		ProfileActivity profile = TestUtil.follow(game);
		assertEquals(View.GONE, profile.findViewById(R.id.profile_item_inbox).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.facebookLoginButton).getVisibility());
	}

	@Test
	public void aRefusedOrUnchangedNameStays() throws Exception {
		PushPreferencesActivity settings = openSettings(TestUtil.startGame().get());
		String name = ApiFactory.getInstance().getLoggedInUsername();
		// A one-letter name is expected to be refused, so the wait polls for the refusal toast
		// instead of a summary change.
		rename(settings, "X");
		TestUtil.waitUntil("the refusal shows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "This name is not valid".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// After a refusal the summary still shows the old name.
		assertEquals(name, settings.findPreference("username").getSummary());

		// Renaming to the current name must also close the dialog and leave the logged-in name
		// unchanged.
		rename(settings, name);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(name, ApiFactory.getInstance().getLoggedInUsername());
	}

	private static PushPreferencesActivity openSettings(CodeMonActivity game) throws Exception {
		shadowOf(game).clickMenuItem(R.id.menu_profile_settings);
		return TestUtil.follow(game);
	}

	/**
	 * Types the name into the username entry's dialog and presses OK.
	 */
	private static void rename(PushPreferencesActivity settings, String name) {
		EditTextPreference username = (EditTextPreference) settings.findPreference("username");
		tap(settings, "username");
		// The edit text is filled only after tap has opened the entry's dialog; the OK button is
		// read from that shown dialog.
		username.getEditText().setText(name);
		((AlertDialog) username.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the OK click posted to the main looper before the caller checks anything.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Simulates a real list tap by finding the entry's position in the root adapter and calling
	 * onItemClick at that position, so no index is hard-coded. If no item matches the key, nothing
	 * is clicked and no error is raised.
	 */
	private static void tap(PushPreferencesActivity settings, String key) {
		PreferenceScreen screen = settings.getPreferenceScreen();
		ListAdapter entries = screen.getRootAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			if (entries.getItem(i) == settings.findPreference(key)) {
				screen.onItemClick(null, null, i, 0);
			}
		}
	}

	private static void waitForName(final PushPreferencesActivity settings, final String name) throws Exception {
		TestUtil.waitUntil("the name shows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return name.equals(settings.findPreference("username").getSummary());
			}
		});
	}

	private static Object field(Object o, String name) throws ReflectiveOperationException {
		// getDeclaredField searches only the runtime class itself, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
