/*
 * Base for persisted achievements: the locked state lives in SharedPreferences under a key built
 * from the id, and a second flag records whether the unlock reached Google Play Games. check runs
 * the subclass's validate against the game state or a battle and, on success, marks the
 * achievement achieved, tries the Google Play unlock and optionally shows a toast and plays a
 * sound. Counting achievements override getCompletedCount and getProgress so that unfinished
 * progress is sent as steps. Title and description resource ids are found by reflection from the
 * id.
 */
package net.brisavia.codemon.game.achievements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.game.info.BattleInfo;
import net.brisavia.codemon.sound.SoundManager;

public abstract class MyAchievement implements LocalAchievement {
	
	private String mId;
	private SharedPreferences mPrefs;
	private boolean mLocked;
	private int mNumCodebucks;
	private String mPlayAchievementId;
	

	/**
	 * For id scan_bronze the key is pref_ach_scan_bronze_locked; the sent flag appends google to
	 * it.
	 */
	private static final String ACHIEVMENT_PREF_FORMAT = "pref_ach_%s_locked";
	
	
	public MyAchievement(SharedPreferences pref, String achievementId, String googlePlayAchievementId, int numCodebucks) {
		mPrefs = pref;
		mId = achievementId;
		// A missing key counts as locked, so nothing starts unlocked.
		mLocked = pref.getBoolean(getAchievementPref(), true);
		mNumCodebucks = numCodebucks;
		mPlayAchievementId = googlePlayAchievementId;
	}
	
	/**
	 * True only for counting achievements, whose target is above the default of 1.
	 */
	public final boolean hasProgress(){
		return (getCompletedCount() > 1);
	}
	
	/**
	 * The defaults of 0 and 1 make an achievement a plain one-step unlock.
	 */
	public int getProgress(Context c){
		return 0;
	}
	
	public int getCompletedCount(){
		return 1;
	}
	
	private String getAchievementPref(){
		return String.format(ACHIEVMENT_PREF_FORMAT, mId);
	}


	@Override
	public boolean check(CodemonBaseBaseActivity activity) {
		return check(activity, true);
	}
	
	@Override
	public int getCodebucks(){
		return mNumCodebucks;
	}
	
	@Override 
	public boolean check(CodemonBaseBaseActivity activity, boolean showUi){
		boolean ret = false;
		if (validate(activity)){
			ret = true;
			markAchieved(showUi, activity.getGameHelper().getApiClient());
		}
		else{
			GoogleApiClient apiClient = activity.getGameHelper().getApiClient();
			// Partial progress goes out only for counting achievements with a nonzero count and a
			// connected client: scan_silver at 250 scans sends 250 steps.
			if (this.getCompletedCount() > 1 && getProgress(activity) > 0 && apiClient.isConnected()){
				Games.Achievements.setSteps(apiClient, getPlayAchievementId(), getProgress(activity));
			}
		}
		return ret;
	}
	
	@Override
	public void setAchieved(){
		mLocked = false;
		SharedPreferences.Editor e = mPrefs.edit();
		e.putBoolean(getAchievementPref(), mLocked);
		// commit writes synchronously, so the flag is stored before the caller continues.
		e.commit();
	}
	
	@Override
	public boolean check(BattleInfo battle, GoogleApiClient googleApiClient){
		boolean ret = false;
		if (validate(battle)){
			ret = true;
			markAchieved(googleApiClient);
		}
		return ret;
	}
	
	/**
	 * The default rejects every battle, so only overriding achievements can unlock through
	 * checkBattleAchievements.
	 */
	protected boolean validate(BattleInfo battle){
		return false;
	}

	@Override
	public void markAchieved(boolean showAnimation, GoogleApiClient googleApiClient) {
		// The local flag is set first, so the unlock holds even when Google Play is unreachable;
		// sendToGooglePlayIfNotAlready retries later.
		setAchieved();
		if (sendToGoogle(googleApiClient)){
			setSentToGoogle();
		}
		if (showAnimation){
			showToast(Application.getContext());
			SoundManager.playSound(GameEvent.AchievementUnlocked);
		}
	}
	
	@Override
	public void sendToGooglePlayIfNotAlready(GoogleApiClient googleApiClient){
		if (!mLocked && !isSentToGoogle()){
			if (sendToGoogle(googleApiClient)){
				setSentToGoogle();
			}
		}
	}

	/**
	 * Returns true if sent.
	 * @param googleApiClient
	 */
	private boolean sendToGoogle(GoogleApiClient googleApiClient) {
		boolean ret = true;
		// A disconnected client yields false, leaving the sent flag unset for a later retry.
		if (!googleApiClient.isConnected()) {
			ret = false;
	    }
		else if (getCompletedCount() > 1){
			Games.Achievements.setSteps(googleApiClient, getPlayAchievementId(), getCompletedCount());
		}
		else{
			Games.Achievements.unlock(googleApiClient, getPlayAchievementId());
		}
		return ret;
	}
	
	private boolean isSentToGoogle(){
		return mPrefs.getBoolean(getAchievementPref() + "google", false);
	}
	
	private void setSentToGoogle(){
		SharedPreferences.Editor e = mPrefs.edit();
		e.putBoolean(getAchievementPref() + "google", true);
		e.commit();
	}

	
	@Override
	public String getPlayAchievementId(){
		return mPlayAchievementId;
	}
	
	public void markAchieved(GoogleApiClient googleApiClient) {
		markAchieved(true, googleApiClient);
	}

	@SuppressLint("InflateParams")
	protected void showToast(Context c){
		// The toast view is built from the achievement layout with the app typeface and this
		// achievement's title.
		View layout = LayoutInflater.from(c).inflate(R.layout.toast_achievement, null);
		Application.setTypefaceToAllTextViews(layout);
		TextView tv = (TextView) layout.findViewById(R.id.achievement_text);
		tv.setText(getTitle());
		Toast toast = new Toast(Application.getContext());
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	@Override
	public boolean isLocked() {
		return mLocked;
	}
	
	@Override
	public boolean isAchieved(){
		return !mLocked;
	}
	
	@Override
	public int getAchievedImage(){
		return R.drawable.achievement_achieved;
	}
	
	@Override
	public int getTitle(){
		int ret = R.string.unknown_codemon_name;
        try {
        	// Reads the R.string field named <id>_title, such as scan_bronze_title; any failure,
        	// including a missing field, keeps the unknown_codemon_name fallback.
        	ret = R.string.class.getField(mId + "_title").getInt(null);
        }
        catch (Exception e) {

        }
		return ret;
	}
	
	@Override
	public int getDescription(){
		int ret = R.string.unknown_codemon_name;
        try {
        	// Same lookup with the <id>_description field and the same fallback.
        	ret = R.string.class.getField(mId + "_description").getInt(null);
        }
        catch (Exception e) {

        }
		return ret;
	}
	
	@Override
	public String getId(){
		return mId;
	}
	
	@Override
	public void reset(){
		// Writes true explicitly rather than removing the key; the sent-to-Google flag is left
		// unchanged.
		mLocked = true;
		SharedPreferences.Editor e = mPrefs.edit();
		e.putBoolean(getAchievementPref(), true);
		e.commit();
	}
	
	/**
	 * Subclasses decide from the current game state whether the achievement is earned.
	 */
	protected abstract boolean validate(Context c);
	
	
}
