/*
 * Unlocks for one element once CodemonDao reports codemons for all eight pairings of that element
 * with elements 0 to 7; every instance pays 2 codebucks.
 */
package net.brisavia.codemon.game.achievements;

import android.content.Context;
import android.content.SharedPreferences;

import net.brisavia.codemon.dao.CodemonDao;

public class ElementMasterAchievement extends MyAchievement {

	private int mElementNumber;
	
	public ElementMasterAchievement(SharedPreferences pref, String achievementId, String playAchievementId,
			int element) {
		super(pref, achievementId, playAchievementId, 2);
		mElementNumber = element;
	}

	@Override
	protected boolean validate(Context c) {
		int progress = 0;
		for (int i = 0; i < 8; i++){
			if (CodemonDao.hasCodemonsOfRaceByElements(c, mElementNumber, i)){
				progress++;
			}
		}
		// A single missing pairing leaves progress at 7 and fails.
		return progress == 8;
	}

}
