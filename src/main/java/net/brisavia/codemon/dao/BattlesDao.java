/*
 * Reads and updates battle data through the app's content provider: open challenges come from
 * codemon rows that carry a challenge id, and past battles come from the stored-challenges table.
 * A count of direct challenges is kept separately in the default shared preferences. Each query
 * method closes its own cursor, except the getAllChallengesCursor overloads, which hand the open
 * cursor to the caller.
 */
package net.brisavia.codemon.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.game.Challenge;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.provider.CodeMons;
import net.brisavia.codemon.provider.StoredChallenges;

public final class BattlesDao {
	
	public static final String PREF_NUM_DIRECT_CHALLENGES = "pref.num.direct.challenges.int";
	
	private BattlesDao() {
	}

	/**
	 * Challenge built from a single codemon row that also holds that codemon's challenge columns.
	 */
	public static class LocalChallenge extends Challenge {

		private static final long serialVersionUID = 1L;

		/**
		 * Reads the cursor's current row and does not move it, so the caller positions the cursor
		 * first. A challenge_completed value of 0 marks it open, any other value marks it closed,
		 * and only an isMystery value of 1 marks it a mystery.
		 */
		public static Challenge fromCursor(Cursor cursor, Context context) {
			LocalChallenge challenge = new LocalChallenge();
			challenge.mChallengeId = cursor.getString(cursor
					.getColumnIndex("challenge_id"));
			challenge.mIsOpen = cursor
					.getInt(cursor
							.getColumnIndex("challenge_completed")) == 0;
			challenge.mChallenger = Codemon.loadFromCurrentCursor(cursor,
					context);
			challenge.mIsMystery = cursor.getInt(cursor
					.getColumnIndex("isMystery")) == 1;
			return challenge;
		}
	}

	public static List<Challenge> getMyChallenges(Context c) {
		List<Challenge> list = new ArrayList<Challenge>();
		ContentResolver contentResolver = c.getContentResolver();
		// Rows with either a null or an empty challenge_id are skipped. With no matches the loop
		// never runs and an empty list is returned.
		Cursor cursor = contentResolver.query(CodeMons.CONTENT_URI, null,
				"challenge_id NOT null AND challenge_id != ''", null, null);
		while (cursor.moveToNext()) {
			Challenge challenge = LocalChallenge.fromCursor(cursor, c);
			list.add(challenge);
		}
		cursor.close();
		return list;
	}

	public static int getAcceptedChallenges(Context context) {
		Cursor c = context.getContentResolver().query(CodeMons.CONTENT_URI,
				null, "challenge_completed = 1", null, null);
		// Full rows are fetched only to count them.
		int acceptedChallenge = c.getCount();
		c.close();
		return acceptedChallenge;
	}

	/**
	 * Runs two independent updates, so a row where the user is both challengee and challenger is
	 * renamed in both columns. The two updates are not atomic with each other.
	 */
	public static void updateUserName(Context c, String username,
			String newUsername) {
		ContentResolver cr = c.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("challengee_owner", newUsername);
		cr.update(StoredChallenges.CONTENT_URI, cv,
				"challengee_owner = ?",
				new String[] { username });
		cv = new ContentValues();
		cv.put("challenger_owner", newUsername);
		cr.update(StoredChallenges.CONTENT_URI, cv,
				"challenger_owner = ?",
				new String[] { username });

	}

	public static boolean validateWinFromBelow(Context c) {
		boolean ret = false;
		ContentResolver cr = c.getContentResolver();
		// Matches only battles where the challenger was exactly two levels above the logged-in
		// user, acting as challengee, and the stored winner is '1'. A gap of one or three levels
		// does not count.
		Cursor cursor = cr.query(
				StoredChallenges.CONTENT_URI,
				null,
				"challenger_level=challengee_level+2 AND challengee_owner= ? AND winner='1'",
						new String[] { ApiFactory.getInstance()
								.getLoggedInUsername() }, null);
		if (cursor.getCount() > 1) {
			// at least two such wins
			ret = true;
		}
		cursor.close();
		return ret;
	}

	public static void deleteAll(Context context) {
		context.getContentResolver().delete(StoredChallenges.CONTENT_URI, null,
				null);
	}

	/**
	 * Newest first, by descending _id. The caller owns the returned cursor and must close it.
	 */
	public static Cursor getAllChallengesCursor(Context context) {

		return context.getContentResolver().query(
				StoredChallenges.CONTENT_URI, null, null, null,
				"_id DESC");
	}
	
	public static Cursor getAllChallengesCursor(Context context, String codemonId) {

		// A null id falls back to every stored challenge rather than to none.
		if (codemonId == null) {
			return getAllChallengesCursor(context);
		} else {
			return context.getContentResolver().query(
					StoredChallenges.CONTENT_URI,
					null,
					"my_codemon_id = ?", 
					new String[] {codemonId}, "_id DESC");
		
		}
	}

	public static int getNumDirectChallenges(Context context) {
		// Returns 0 until a value has been stored.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getInt(PREF_NUM_DIRECT_CHALLENGES, 0);
	}
	
	public static void setNumDirectChallenges(Context context, int numDirectChallenges) {

		SharedPreferences.Editor e = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		e.putInt(PREF_NUM_DIRECT_CHALLENGES, numDirectChallenges);
		// commit writes synchronously, so the value is stored by the time this method returns.
		e.commit();
	}
	
}
