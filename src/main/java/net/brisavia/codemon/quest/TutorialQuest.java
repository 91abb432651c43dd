/*
 * Runs a fixed, ordered tutorial with one quest per TutorialQuestAction; each quest's status is
 * saved through the base class under "pref.tutorial.quest.status."+action.
 * getFirstUnresolvedTutorialQuest walks the actions in declaration order and returns the first
 * whose loaded status is not Finished. Scan_Something is therefore offered before
 * Accept_Challenge, and null comes back once both are Finished. These quests never expire and
 * report their cool-down as already over, and resolve only moves an Active quest to Resolved.
 */
package net.brisavia.codemon.quest;

import android.content.Context;

import net.brisavia.codemon.R;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.GameItem;
import net.brisavia.codemon.game.Potion;
import net.brisavia.codemon.game.PotionType;
import net.brisavia.codemon.util.RewardUtils;

public class TutorialQuest extends Quest {

	public enum TutorialQuestAction {
		Scan_Something, Accept_Challenge
	}

	private static final String TUTORIAL_QUEST_STATUS = "pref.tutorial.quest.status.";

	private TutorialQuestAction mAction;
	private RewardUtils.Reward mReward;

	/**
	 * Builds and loads each action's quest, then saves it as Available whatever its stored state
	 * was.
	 */
	public static void resetAll(Context context) {
		for (TutorialQuestAction tqa : TutorialQuestAction.values()) {
			TutorialQuest tq = new TutorialQuest(tqa, context);
			tq.load();
			tq.reset();
		}
	}

	public static TutorialQuest getFirstUnresolvedTutorialQuest(Context context) {
		TutorialQuest ret;

		for (TutorialQuestAction tqa : TutorialQuestAction.values()) {
			ret = new TutorialQuest(tqa, context);
			ret.load();
			// Only Finished counts as completed here; a Resolved quest is still returned.
			if (!ret.isCompleted()) {
				return ret;
			}
		}
		return null;
	}

	private boolean isCompleted() {
		return mStatus == QuestStatus.Finished;
	}

	private void reset() {
		mStatus = QuestStatus.Available;
		save();
	}

	public TutorialQuest(TutorialQuestAction tqa, Context c) {
		super(c);
		mAction = tqa;
		// The reward item is created once per instance here, so getReward returns the same object
		// on every call.
		mReward = loadReward();
	}

	@Override
	public String getQuestCode() {
		return mAction.toString();
	}

	protected RewardUtils.Reward loadReward() {
		GameItem item = null;
		switch (mAction) {
		case Accept_Challenge: {
			item = new Potion(PotionType.Healing1);
			break;
		}
		case Scan_Something: {
			item = new Codemon(mContext, false);
			break;
		}
		}
		return new RewardUtils.Reward(mContext, item);
	}

	@Override
	public void resolve() {
		// Reloads first so the check uses the stored status rather than the field. A quest that is
		// not Active, for example one still Available or already Finished, is left unchanged.
		load();
		if (mStatus == QuestStatus.Active) {
			mStatus = QuestStatus.Resolved;
			save();
		}
	}

	public String getDescription(Context c) {
		String description;
		switch (mAction) {
		case Accept_Challenge: {
			description = c.getString(R.string.tutorial_accept_challenge);			
			break;
		}
		case Scan_Something: {
			description = c.getString(R.string.tutorial_scan_something);
			break;
		}
		default: {
			description="";
			break;
		}
		}

		return description;
	}

	@Override
	protected String getQuestKey() {
		return getKey(mAction);
	}

	public static String getKey(TutorialQuestAction action) {
		return TUTORIAL_QUEST_STATUS + action.toString();
	}

	@Override
	protected boolean hasCooledDown() {
		// No waiting period applies; the cool-down is reported as already over.
		return true;
	}

	@Override
	public boolean hasExpired() {
		return false;
	}

	@Override
	protected void onQuestActivated() {
		// nothing
	}

	@Override
	protected void onQuestCooledDown() {
		// nothing
	}

	@Override
	protected void onQuestExpired() {
		// nothing
	}

	@Override
	protected void onQuestResolved() {
		// nothing
	}

	@Override
	public RewardUtils.Reward getReward() {
		return mReward;
	}

	/**
	 * Returns 0 for an action without a case; both declared actions have one.
	 */
	public int getRefImage() {
		int refImage;
		switch (mAction) {
		case Accept_Challenge: {
			refImage = R.drawable.dashboard_challenges;
			break;
		}
		case Scan_Something: {
			refImage = R.drawable.dashboard_scan;
			break;
		}
		default: {
			refImage = 0;
		}
		}
		return refImage;
	}

	/**
	 * Returns a string resource id, or 0 for an action without a case.
	 */
	public int getRewardText() {
		int ret;
		switch (mAction) {
		case Scan_Something: {
			ret = R.string.tutorial_scan_something_reward;
			break;
		}
		case Accept_Challenge: {
			ret = R.string.tutorial_accept_challenge_reward;
			break;
		}
		default: {
			ret = 0;
			break;
		}
		}
		return ret;
	}
}
