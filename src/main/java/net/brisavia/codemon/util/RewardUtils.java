/*
 * Tracks a once-per-day reward. setTodaysReward keeps the reward in memory and, when the date
 * string differs from the last one stored, resets a persisted "shown" flag. getTodaysReward then
 * returns the reward exactly once, setting the flag so that later calls, even after a restart, get
 * null. It therefore only works when setTodaysReward runs first. The last date is cached in a
 * static field after its first read.
 */
package net.brisavia.codemon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.GameItem;

public final class RewardUtils {
	private RewardUtils(){
		// Don't allow anyone to instance
	}
	
	private static final String PREF_HAS_BEEN_SHOWN_ALREADY = "pref.reward.shown.boolean";
	private static final String PREF_LAST_REWARDED_DATE = "pref.reward.date.string";
	private static final String PREF_CONSECUTIVE_DAYS = "pref.consecutive.days.int";

	/**
	 * Held only in memory; a new process starts with no reward until setTodaysReward runs again.
	 */
	private static Reward sReward = null;

	/**
	 * @return today's reward if it has not been shown yet, null otherwise
	 */
	public static Reward getTodaysReward(Context context){
		Reward reward = null;
		// Once the flag is already set, the reward is dropped so later calls skip the preference
		// read. commit() writes synchronously before the reward is returned.
		if(sReward != null){
			final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			final boolean hasShown = sharedPrefs.getBoolean(PREF_HAS_BEEN_SHOWN_ALREADY, false);
			if(hasShown){
				sReward = null;
			} else {
				final SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putBoolean(PREF_HAS_BEEN_SHOWN_ALREADY, true);
				editor.commit();
				
				reward = sReward;
			}
		}
		return reward;
	}
	
	private static String sLastRewardDate;
	/**
	 * The reward is replaced even when the date is unchanged. The shown flag is reset only on a
	 * new date, so a second call on the same day does not make the reward show twice.
	 */
	public static void setTodaysReward(Reward reward, final String todayAsString){
		sReward = reward;
		final String lastRewardDate = getLastReward();
		if(!lastRewardDate.equals(todayAsString)){
			// The cache is updated along with the preference, so getLastReward does not reread the
			// stored value.
			sLastRewardDate = todayAsString;
			final Context context = Application.getContext();
			
			// Initialize preferences
			final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putBoolean(PREF_HAS_BEEN_SHOWN_ALREADY, false);
			editor.putString(PREF_LAST_REWARDED_DATE, todayAsString);
			editor.commit();
		}
	}
	
	public static String getLastReward(){
		// Reads the preference only once per process and returns the cached value afterwards.
		if(sLastRewardDate == null){
			final Context context = Application.getContext();
			final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			sLastRewardDate = sharedPrefs.getString(PREF_LAST_REWARDED_DATE, "");
		}
		return sLastRewardDate;
	}
	
	public static int getNumDaysInARow(){
		final Context context = Application.getContext();
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when nothing is stored under this key.
		return sharedPrefs.getInt(PREF_CONSECUTIVE_DAYS, 0);
	}
	
	/**
	 * Pairs a game item with a streak length. The consecutive-days value is -1 when the reward was
	 * built without one.
	 */
	public static class Reward{
		GameItem item;
		private int mConsecutiveDays;
		
		/**
		 * Granting happens inside the constructor, so creating a Reward this way already saves a
		 * Codemon item.
		 */
		public Reward(int consecutiveDays, GameItem item, Context context){
			this.item = item;
			mConsecutiveDays = consecutiveDays;
			grant(context);
		}
		
		/**
		 * Does not call grant, so the item is not saved until grant is called.
		 */
		public Reward(Context context, GameItem item){
			this.item = item;
			mConsecutiveDays = -1;
		}
		
		public GameItem getItem(){
			return item;
		}
		
		public int getConsecutiveDays(){
			return mConsecutiveDays;
		}
		
		/**
		 * Only Codemon items are saved to the database; any other item type is left to the caller.
		 */
		public void grant(Context context){
			// Save to DB
			if(item != null && item instanceof Codemon){
				Codemon codemon = (Codemon)item;
				codemon.saveToDb(context);
			}
		}
	}

}
