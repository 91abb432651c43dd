/*
 * Arcane-count achievement: validation passes the required count, fixed at construction, to
 * CodemonDao.checkArcaneAchievement, while persistence and Google sync come from MyAchievement.
 */
package net.brisavia.codemon.game.achievements;

import android.content.Context;
import android.content.SharedPreferences;

import net.brisavia.codemon.dao.CodemonDao;

public class ArcaneAchievement extends MyAchievement {

	private int mNumArcanes;
	
	public ArcaneAchievement(SharedPreferences pref, String achievementId, String playGamesAchievementId,
			int numArcanes, int codebucks) {
		super(pref, achievementId, playGamesAchievementId, codebucks);
		mNumArcanes = numArcanes;
	}

	@Override
	protected boolean validate(Context c) {
		return CodemonDao.checkArcaneAchievement(c, mNumArcanes);
	}

}
