/*
 * Builds the settings screen from preference XML, adding a second, debug-only set when
 * Constants.isDebug is true, and routes every tap and value change back into this activity as the
 * listener. Clicks on the transfer, reset and database entries run one-shot actions and show a
 * toast with the outcome. Changes to the sound, music and kid-safe switches go to SoundManager or
 * Application and are then saved. A username change goes to the server through LoggedInUser
 * instead, and myProgress stays on screen until onUserUpdated or onError arrives. Background music
 * pauses and resumes with the activity's lifecycle.
 */
package net.brisavia.codemon.players;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.BackPressHandler;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.api.RemoteLoggedInUserInfo;
import net.brisavia.codemon.api.UserApi;
import net.brisavia.codemon.game.achievements.AchievementsManager;
import net.brisavia.codemon.provider.Barcodes;
import net.brisavia.codemon.provider.CodeMonContentProvider;
import net.brisavia.codemon.provider.CodeMonDatabaseHelper;
import net.brisavia.codemon.provider.CodeMons;
import net.brisavia.codemon.quest.ScanQuestType;
import net.brisavia.codemon.quest.TutorialQuest;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.tutorial.Tutorial;
import net.brisavia.codemon.ui.MyOverlayDismissListener;
import net.brisavia.codemon.util.CodemonUtils;
import net.brisavia.codemon.util.Constants;

/**
 * Serves as the click listener, the change listener and the server callback for its own
 * preferences, so these paths share the myProgress field.
 */
public class PushPreferencesActivity extends PreferenceActivity implements
		Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener,
		UserApi.UserUpdateListener, MyOverlayDismissListener {
	public static final String MUSIC_PREF_KEY = "enableMusic";
	public static final String SOUNDS_PREF_KEY = "enableSounds";
	public static final String KID_SAFE_PREF_KEY = "disable_interaction";

	/**
	 * Keys of entries in preferences_debug, which exist on screen only after that resource has
	 * been added in debug builds.
	 */
	private static final String RESTORE_DB = "restoreDb";
	private static final String BACKUP_DB = "backupDb";
	private static final String CLEAR_DB = "clearDb";
	private static final String RESET_ACHIEVEMENTS = "resetAchievements";
	/**
	 * Declared as CharSequence, but the literal is a String, so equals in the click handler still
	 * matches the preference key.
	 */
	private static final CharSequence RESET_RACES = "resetRaces";
	private static final String RESET_TUTORIAL = "resetTutorial";

	private static final CharSequence TRANSFER_ACCOUNT = "transfer_account";
	private static final String REDEEM_CODE = "redeem_code";

	/**
	 * Created anew for each username change and dismissed by whichever server callback arrives.
	 */
	private ProgressDialog myProgress;
	/**
	 * Set through setOnBackPressHandler; while it is non-null it receives back presses instead of
	 * the activity.
	 */
	private BackPressHandler mBackHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// The current name becomes both the summary and the default value; after a rename, only
		// onUserUpdated refreshes the summary.
		LoggedInUser user = ApiFactory.getInstance().getLoggedInUser();
		Preference displayName = findPreference("username");
		displayName.setSummary(user.getUsername());
		displayName.setDefaultValue(user.getUsername());
		displayName.setOnPreferenceChangeListener(this);

		Preference enableSounds = findPreference("enableSounds");
		enableSounds.setOnPreferenceChangeListener(this);

		Preference enableMusic = findPreference("enableMusic");
		enableMusic.setOnPreferenceChangeListener(this);

		Preference kidSafe = findPreference("disable_interaction");
		kidSafe.setOnPreferenceChangeListener(this);

		// The transfer entry is looked up without a null check, while the redeem entry is checked
		// for null before a listener is attached.
		findPreference(TRANSFER_ACCOUNT).setOnPreferenceClickListener(this);
		Preference redeemPref = findPreference(REDEEM_CODE);
		if (redeemPref != null) {
			redeemPref.setOnPreferenceClickListener(this);
		}

		// The debug resource must be added before its keys are looked up, or findPreference would
		// return null and the listener calls would throw.
		if (Constants.isDebug(getBaseContext())) {
			addPreferencesFromResource(R.xml.preferences_debug);

			findPreference(RESET_TUTORIAL)
					.setOnPreferenceClickListener(this);
			findPreference(RESET_ACHIEVEMENTS).setOnPreferenceClickListener(
					this);
			findPreference(RESET_RACES).setOnPreferenceClickListener(this);

			findPreference(BACKUP_DB).setOnPreferenceClickListener(this);
			findPreference(RESTORE_DB).setOnPreferenceClickListener(this);
			findPreference(CLEAR_DB).setOnPreferenceClickListener(this);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so the music plays only while this screen is in front.
		SoundManager.getInstance().pauseBgMusic();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logs a page view named after the class's simple name, here "PushPreferencesActivity".
		SoundManager.getInstance().resumeBgMusic(SoundManager.BGMusic.Normal);
		GoogleAnalyticsTracker.getInstance().trackPageView(
				getClass().getSimpleName());
	}

	/**
	 * Returns true for the tutorial, achievement, race and database actions it handles; any other
	 * key, transfer and redeem included, gives false.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean result = true;

		if (preference.getKey().equals(TRANSFER_ACCOUNT)) {
			transferAccount();
		} else if (preference.getKey().equals(REDEEM_CODE)) {
			redeemCode();
		} else if (preference.getKey().equals(RESET_TUTORIAL)) {
			// Tutorial progress, tutorial quests and scan quests are reset together, and the early
			// return skips the second chain.
			Tutorial.resetAll(getBaseContext());
			TutorialQuest.resetAll(getBaseContext());
			ScanQuestType.reset(getBaseContext());
			Toast.makeText(this, "Tutorial has ben reset!", Toast.LENGTH_SHORT)
					.show();
			return result;
		}

		// Transfer and redeem fall through here and end up returning false
		if (preference.getKey().equals(RESET_ACHIEVEMENTS)) {
			AchievementsManager.getInstance().resetAll();
			Toast.makeText(this, "Achievements has ben reset!",
					Toast.LENGTH_SHORT).show();
		} else if (preference.getKey().equals(RESET_RACES)) {
			CodemonUtils.clearRacesKnown(getBaseContext());
			Toast.makeText(this, "Race Knowledge has ben reset!",
					Toast.LENGTH_SHORT).show();
		} else if (preference.getKey().equals(BACKUP_DB)) {
			final CodeMonDatabaseHelper dbh = new CodeMonDatabaseHelper(this);
			dbh.backup();
			Toast.makeText(this, "DB backup completed!", Toast.LENGTH_SHORT)
					.show();
		} else if (preference.getKey().equals(RESTORE_DB)) {
			final CodeMonDatabaseHelper dbh = new CodeMonDatabaseHelper(this);
			// restore reports its outcome as a boolean, which selects the success or error toast.
			if (dbh.restore()) {
				Toast.makeText(this, "DB restored!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "Error restoring DB :-(",
						Toast.LENGTH_SHORT).show();
			}
		} else if (preference.getKey().equals(CLEAR_DB)) {
			// A null selection deletes every row, so barcodes, codemons, spells, auras and potions
			// are all emptied, in that order.
			ContentResolver cr = getContentResolver();
			cr.delete(Barcodes.CONTENT_URI, null, null);
			cr.delete(CodeMons.CONTENT_URI, null, null);
			cr.delete(CodeMonContentProvider.Spells.CONTENT_URI, null, null);
			cr.delete(CodeMonContentProvider.Auras.CONTENT_URI, null, null);
			cr.delete(CodeMonContentProvider.Potions.CONTENT_URI, null, null);
			Toast.makeText(this, "DB is empty now!", Toast.LENGTH_SHORT).show();
		} else {
			result = false;
		}

		return result;
	}

	private void redeemCode() {
	}

	private void transferAccount() {
		startActivity(new Intent(this, TransferAccountActivity.class));
	}

	/**
	 * Returns true only for the three switches, so the framework saves their new values; the
	 * username branch and any unknown key return false and leave the stored value unchanged.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean result = false;

		if (preference.getKey().equals("username")) {
			// The new name is applied once the server confirms it
			final String newUsername = (String) newValue;
			LoggedInUser user = ApiFactory.getInstance().getLoggedInUser();
			myProgress = new ProgressDialog(this);
			myProgress.setMessage(getString(R.string.update_username_progress));
			myProgress.setIndeterminate(true);
			myProgress.show();
			// This activity is passed as the listener, so either onUserUpdated or onError follows,
			// at once for an unchanged name. Both dismiss the progress dialog shown above.
			user.setDisplayName(newUsername, this);
		} else if (preference.getKey().equals("enableSounds")) {
			// Each switch delivers its new state as a Boolean, which is forwarded before the
			// change is accepted.
			SoundManager.getInstance().updateSoundStatus((Boolean) newValue);
			result = true;
		} else if (preference.getKey().equals("enableMusic")) {
			SoundManager.getInstance().updateMusicStatus((Boolean) newValue);
			result = true;
		} else if (preference.getKey().equals("disable_interaction")) {
			Application.updateKidSafeStatus((Boolean) newValue);
			result = true;
		}

		return result;
	}

	/**
	 * myProgress is created before setDisplayName is called, so it is set here; the server's
	 * message is shown as a long toast.
	 */
	@Override
	public void onError(String message) {
		myProgress.dismiss();
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * The summary takes the name from the server reply rather than the typed value.
	 */
	@Override
	public void onUserUpdated(RemoteLoggedInUserInfo user) {
		myProgress.dismiss();
		Preference displayName = findPreference("username");
		displayName.setSummary(user.getUsername());
	}

	@Override
	public void onDismissed() {
	}

	/**
	 * A registered handler takes the back press, and when it returns true it is dropped, so the
	 * next press reaches super and closes the screen.
	 */
	@Override
	public void onBackPressed() {
		if (mBackHandler != null) {
			if (mBackHandler.onBackPressed()) {
				mBackHandler = null;
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void setOnBackPressHandler(BackPressHandler handler) {
		mBackHandler = handler;
	}

}
