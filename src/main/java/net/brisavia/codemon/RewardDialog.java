/*
 * Overlay dialog that shows a reward, either a daily streak reward or a tutorial or quest reward,
 * and shows the rewarded item according to its kind. Any tap or touch closes it. Closing notifies
 * the listener given to show() once, then drops it.
 */
package net.brisavia.codemon;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.game.CodebuckReward;
import net.brisavia.codemon.game.GameItem;
import net.brisavia.codemon.game.GameItemInfo;
import net.brisavia.codemon.game.GameItemType;
import net.brisavia.codemon.game.InventoryItem;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.ItemView;
import net.brisavia.codemon.ui.MyOverlayDismissListener;
import net.brisavia.codemon.ui.dialogs.MyOverlayDialog;
import net.brisavia.codemon.util.RewardUtils;

public class RewardDialog extends MyOverlayDialog {

	/**
	 * Callback for screens that need to react when a reward dialog closes. DashboardFragment
	 * implements it.
	 */
	public interface RewardDialogDismissListener extends
			MyOverlayDismissListener {
		public void onRewardDialogDismissed();
	}

	private RewardDialogDismissListener mListener;

	@Override
	protected void onViewClicked() {
		dismiss();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		dismiss();
		return true;
	}

	public RewardDialog(CodemonBaseBaseActivity activity, RewardUtils.Reward today) {
		super(activity);
		setContentView(R.layout.reward_dialog);

		// A consecutive-days value of -1 marks a tutorial reward. Any other value is shown as a
		// streak count, for example 3 fills the days-in-a-row format with 3.
		if (today.getConsecutiveDays() == -1) {
			populateTutorialReward(today);
		} else {
			populateDailyReward(today);
		}

		GameItem item = today.getItem();
		ImageView codemonView = (ImageView) findViewById(R.id.rewardImageCodemon);
		View itemView = findViewById(R.id.rewardItemLayout);
		TextView description = (TextView) findViewById(R.id.rewardText);
		// With no item, the whole item area is hidden and only the titles remain.
		if (item == null) {
			itemView.setVisibility(View.GONE);
			codemonView.setVisibility(View.GONE);
			description.setVisibility(View.GONE);
		} else if (item instanceof InventoryItem) {
			itemView.setVisibility(View.VISIBLE);
			codemonView.setVisibility(View.INVISIBLE);
			description.setVisibility(View.GONE);
			populateItemViews(itemView, (InventoryItem) item);
		} else if (item instanceof GameItemInfo) {
			itemView.setVisibility(View.INVISIBLE);
			codemonView.setVisibility(View.VISIBLE);
			codemonView.setImageBitmap(((GameItemInfo) item).getImageBitmap());
			description.setText(((GameItemInfo) item).getNameResId());
		} else if (item.getGameItemType() == GameItemType.Summon) {
			itemView.setVisibility(View.INVISIBLE);
			codemonView.setVisibility(View.VISIBLE);
			codemonView.setImageResource(R.drawable.summon_arcane_ritual);
			description.setText(R.string.basic_summon_item);
		} else if (item.getGameItemType() == GameItemType.Codebuck) {
			CodebuckReward codebuckReward = (CodebuckReward) item;
			itemView.setVisibility(View.INVISIBLE);
			codemonView.setVisibility(View.VISIBLE);
			codemonView.setImageResource(R.drawable.codebucks);
			description.setText(codebuckReward.getAmount() + " "
					+ activity.getString(R.string.shop_codebucks));
		}
	}

	private void populateItemViews(View root, InventoryItem item) {
		ItemView itemView = (ItemView) root.findViewById(R.id.item);
		itemView.setItem(item);

		TextView value = (TextView) root.findViewById(R.id.value);
		// Attribute modifiers are shown as a flat bonus such as "+5", and others as a percentage
		// such as "5%".
		if (item.getType().isAttribute()) {
			value.setText("+" + String.valueOf(item.getValue()));
		} else {
			value.setText(String.valueOf(item.getValue()) + "%");
		}

		ImageView modifier = (ImageView) findViewById(R.id.modifier);
		modifier.setImageResource(item.getType().getImageResId());
	}

	private void populateDailyReward(RewardUtils.Reward today) {
		TextView title = (TextView) findViewById(R.id.rewardDescription);
		String stringDaysInARow = getContext().getString(
				R.string.reward_days_in_a_row);
		String text = String.format(stringDaysInARow,
				today.getConsecutiveDays());
		title.setText(text);
	}

	private void populateTutorialReward(RewardUtils.Reward today) {
		TextView title = (TextView) findViewById(R.id.rewardDescription);
		title.setText(R.string.reward_quest_dialog_title);

		TextView description = (TextView) findViewById(R.id.rewardTitle);
		description.setText(R.string.reward_quest_dialog_description);

		// Remove the text indicating next daily reward...
		findViewById(R.id.tomorrowReward).setVisibility(View.GONE);
	}

	/**
	 * Plays the quest-completed sound and keeps the listener so that dismiss() can report back.
	 */
	public void show(RewardDialogDismissListener listener) {
		SoundManager.playSound(GameEvent.QuestCompleted);

		mListener = listener;
		super.show(listener);
	}

	@Override
	public void dismiss() {
		// The listener is cleared after the call, so a second dismiss, for example from both
		// onTouch and onViewClicked, does not notify it twice.
		if (mListener != null) {
			mListener.onRewardDialogDismissed();
			mListener = null;
		}
		super.dismiss();
	}

}
