package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play Games' Games entry point, here its achievements. With no Play Games to send
 * them to, unlocks and steps are kept in memory, where tests read them.
 */
public final class Games {

	public interface AchievementsApi {
		Intent getAchievementsIntent(GoogleApiClient apiClient);

		void unlock(GoogleApiClient apiClient, String id);

		void setSteps(GoogleApiClient apiClient, String id, int numSteps);
	}

	/** Achievement ids unlocked, and the steps last set per id, for tests. */
	public static final Set<String> unlockedForTest = new HashSet<String>();
	public static final Map<String, Integer> stepsForTest = new HashMap<String, Integer>();

	public static final AchievementsApi Achievements = new AchievementsApi() {
		@Override
		public Intent getAchievementsIntent(GoogleApiClient apiClient) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}

		@Override
		public void unlock(GoogleApiClient apiClient, String id) {
			unlockedForTest.add(id);
		}

		@Override
		public void setSteps(GoogleApiClient apiClient, String id, int numSteps) {
			stepsForTest.put(id, numSteps);
		}
	};
}
