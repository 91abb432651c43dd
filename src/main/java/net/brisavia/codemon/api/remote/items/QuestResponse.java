/*
 * Carries the reward of a quest. getReward returns null until setItem builds a Reward from a game
 * item, and each later call replaces it.
 */
package net.brisavia.codemon.api.remote.items;

import android.content.Context;

import net.brisavia.codemon.game.GameItem;
import net.brisavia.codemon.util.RewardUtils;

public class QuestResponse {
	private RewardUtils.Reward mReward;

	public QuestResponse() {}
	
	public RewardUtils.Reward getReward() {
		return mReward;
	}

	public void setItem(Context context, GameItem item) {
		mReward = new RewardUtils.Reward(context, item);
	}

}
