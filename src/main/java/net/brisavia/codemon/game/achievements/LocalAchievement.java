/*
 * Adds to Achievement the operations that MyAchievement implements and AchievementsManager drives:
 * checking against game state or a finished battle, marking and resetting the persisted locked
 * flag, and syncing the unlock to Google Play Games.
 */
package net.brisavia.codemon.game.achievements;

import com.google.android.gms.common.api.GoogleApiClient;

import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.game.info.BattleInfo;

public interface LocalAchievement extends Achievement {
	public boolean check(CodemonBaseBaseActivity activity);
	public boolean check(CodemonBaseBaseActivity activity, boolean showUi);
	public void markAchieved(boolean showAnimation, GoogleApiClient googleApiClient);
	public void reset();
	public boolean isLocked();
	public String getId();
	public boolean check(BattleInfo battle, GoogleApiClient googleApiClient);
	public void sendToGooglePlayIfNotAlready(GoogleApiClient googleApiClient);
	public String getPlayAchievementId();
}
