/*
 * Hosts QuestFragment, which shows the current quest (a ScanQuest or a TutorialQuest) and a banner
 * for the current event. A Timer refreshes the countdowns once a second, and its task hops onto
 * the UI thread to do so. Claiming shows a progress dialog and sends an API claimReward call with
 * the quest code, whose answer comes back to the fragment as a GenericListener. On success the
 * fragment resolves the quest, bumps a completed-challenges counter, claims the quest, grants the
 * reward and shows a RewardDialog; dismissing that dialog redraws the quest. On failure only a
 * toast is shown.
 */
package net.brisavia.codemon.quest;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;
import net.brisavia.codemon.RewardDialog;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.api.remote.items.QuestResponse;
import net.brisavia.codemon.base.CodemonBaseActivity;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.dao.EventsDao;
import net.brisavia.codemon.game.EventInfo;
import net.brisavia.codemon.game.GameItemInfo;
import net.brisavia.codemon.game.InventoryItem;
import net.brisavia.codemon.ui.ItemView;
import net.brisavia.codemon.ui.dialogs.MyProgressDialog;
import net.brisavia.codemon.util.RewardUtils;

public class QuestActivity extends CodemonBaseActivity {

    /**
     * SharedPreferences key for the number of successful reward claims; onOperationCompleted
     * increments it, starting from 0.
     */
    public static final String PREF_NUM_COMPLETED_CHALLENGES = "pref.int.num.challenges.completed";

    @Override
    protected CodemonBaseFragment createMainFragment() {
        return new QuestFragment();
    }

    public static class QuestFragment extends CodemonBaseFragment implements View.OnClickListener, RewardDialog.RewardDialogDismissListener, GenericListener<QuestResponse> {

        /**
         * Replaced on every updateQuestDisplay; read by the timer task and by the claim callbacks.
         */
        private Quest mCurrentQuest;
        private MyProgressDialog mProgress;
        /**
         * Null while paused, which lets onResume tell whether a timer must be started.
         */
        private Timer mTimer;

        @Override
        protected int getLayoutResId() {
            return R.layout.quest;
        }

        @Override
        public void onResume() {
            super.onResume();
            updateQuestDisplay();
            updateEventDetails();
            // onViewCreated already starts a timer before the first resume, so this only restarts
            // one after onPause has nulled the field.
            if (mTimer == null) {
                mTimer = new Timer();
                mTimer.schedule(new TimeRefreshingTask(), 0, 1000);
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mTimer = new Timer();
            mTimer.schedule(new TimeRefreshingTask(), 0, 1000);
        }

        @Override
        public void onPause() {
            super.onPause();
            // Cancelling stops the ticks. Nulling the field lets the next onResume schedule a
            // fresh Timer, since a cancelled Timer accepts no new tasks.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }
        }

        /**
         * Runs on resume, on each tick outside cool-down and after the reward dialog closes, so it
         * has to be safe to repeat.
         */
        protected void updateQuestDisplay() {
            // try to find current quest
            mCurrentQuest = Quest.getCurrentQuest(getBaseContext());
            // Passing true turns an Available quest into an Active one, so no Available case is
            // needed below; expired Active quests and cooled-down quests become Finished here.
            mCurrentQuest.processStateChange(true);

            // do whatever we need to do with the quest according to its state
            switch (mCurrentQuest.getStatus()) {
                case Finished:
                    // a new quest replaces the finished one and is shown like an active one
                    mCurrentQuest = Quest.createNewQuest(getBaseContext());
                    mCurrentQuest.processStateChange(true);
                // The status of the replacement quest is not checked again; it is always drawn
                // with the active layout.
                case Active:
                    // quest is ready to go!
                    findViewById(R.id.wait_quest).setVisibility(View.GONE);
                    findViewById(R.id.view_quest).setVisibility(View.VISIBLE);
                    setQuestDetails(mCurrentQuest);
                    break;
                // A completed quest keeps whatever panel visibility was set before and only has
                // its details redrawn.
                case Resolved:
                    setQuestDetails(mCurrentQuest);
                    break;
                case CoolingDown:
                    findViewById(R.id.wait_quest).setVisibility(View.VISIBLE);
                    findViewById(R.id.view_quest).setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Runs once a second on the UI thread. Outside cool-down it redraws the whole quest, which
         * also lets an expired quest be replaced. In cool-down it only refreshes the countdown, at
         * second resolution.
         */
        private void updateTimestamp() {
            try {
                if (mCurrentQuest.getStatus() != Quest.QuestStatus.CoolingDown) {
                    updateQuestDisplay();
                } else {
                    TextView tv = (TextView) findViewById(R.id.questWaitForNew);
                    long timestamp = mCurrentQuest.getExpirationTime();
                    CharSequence remaining = DateUtils.getRelativeTimeSpanString(timestamp,
                            System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
                    tv.setText(getString(R.string.quest_time_until_new_quest) + " " + remaining);
                }
            } catch (Exception ex) {
            }
            // Any exception from the quest refresh above is swallowed, so the event banner still
            // updates on this tick.
            updateEventDetails();
        }

        /**
         * Shows the banner only while the event lasts, with the dialog's title, type image and
         * minute-resolution end time. A tap on it reaches onClick, which opens EventDetailsDialog.
         */
        private void updateEventDetails() {
            EventInfo currentEvent = EventsDao.getCurrentEvent(getContext());
            View eventRoot = findViewById(R.id.eventLayout);
            if (currentEvent.hasExpired()) {
                eventRoot.setVisibility(View.GONE);
            } else {
                eventRoot.setVisibility(View.VISIBLE);
                eventRoot.setOnClickListener(this);

                TextView titleView = (TextView) eventRoot.findViewById(R.id.eventTitle);
                titleView.setText(currentEvent.getName());

                ImageView type = (ImageView) eventRoot.findViewById(R.id.eventTypeImage);
                type.setImageResource(currentEvent.getEventTypeImageResId());

                TextView timestamp = (TextView) eventRoot.findViewById(R.id.eventTimestamp);
                CharSequence remaining = DateUtils.getRelativeTimeSpanString(currentEvent.getFinishTimestamp(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
                timestamp.setText(timestamp.getContext().getString(R.string.event_ends) + " " + remaining);
            }
        }

        /**
         * Populates the quest values on the view.
         *
         * @param q Quest item (can be a scan quest or a tutorial quest)
         */
        @SuppressLint("SetTextI18n")
        private void setQuestDetails(Quest q) {
            // Anything that is not a ScanQuest is cast to TutorialQuest, so any other Quest
            // subclass would throw ClassCastException here.
            if (q instanceof ScanQuest) {
                populateScanQuest((ScanQuest) q);
            } else {
                populateTutorialQuest((TutorialQuest) q);
            }

            // Always set button to be able to act as reward
            findViewById(R.id.questResolveButton).setOnClickListener(this);
        }

        @SuppressLint("SetTextI18n")
        private void populateScanQuest(ScanQuest q) {
            // Item quests show the item view and its type icon; other quests fall back to the
            // quest's reference image.
            InventoryItem item = q.getItem();
            if (item != null) {
                populateItemFields(item);
            } else {
                populateSingleImage(q);
            }

            // texts
            TextView tv = (TextView) findViewById(R.id.questDescription);
            tv.setText(q.getDescription(getContext()));

            // reward
            RewardUtils.Reward r = q.getReward();
            TextView creditsReward = (TextView) findViewById(R.id.questRewardCredits);
            TextView reward = (TextView) findViewById(R.id.questReward);

            // default values
            reward.setVisibility(View.GONE);
            creditsReward.setVisibility(View.GONE);

            // The credits line hidden above is never shown again. The reward line reappears only
            // when the reward holds an item, which must be a GameItemInfo.
            if (r.getItem() != null) {
                GameItemInfo gii = (GameItemInfo) r.getItem();
                reward.setVisibility(View.VISIBLE);
                reward.setText(getString(R.string.quest_reward_get) + " " + getString(gii.getNameResId()));
            }

            // other stuff
            Button resolve = (Button) findViewById(R.id.questResolveButton);
            resolve.setText(R.string.claim_reward);

            TextView questTimestamp = (TextView) findViewById(R.id.questTimestamp);
            TextView progress = (TextView) findViewById(R.id.questProgress);
            progress.setVisibility(View.VISIBLE);

            // Completed quests hide the expiry line with INVISIBLE, which keeps its layout space,
            // and enable claiming. Unfinished quests show progress and expiry and keep the button
            // disabled.
            if (q.isResolved()) {
                // completed, reward not yet claimed
                progress.setText(getString(R.string.quest_completed));
                resolve.setEnabled(true);
                questTimestamp.setVisibility(View.INVISIBLE);
            } else {
                // unfinished quests show progress and time until expiry
                progress.setText(String.format(getString(R.string.quest_progress), q.getProgress(),
                        q.getTotal()));

                long timestamp = q.getExpirationTime();
                CharSequence remaining = DateUtils.getRelativeTimeSpanString(timestamp,
                        System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
                questTimestamp.setText(getString(R.string.quest_time_until_expire) + " " + remaining);
                questTimestamp.setVisibility(View.VISIBLE);
                resolve.setEnabled(false);
            }
        }

        /**
         * Shows the reference image in place of the item view. The image may be a Bitmap or an
         * Integer resource id; any other type leaves the ImageView's previous image in place.
         */
        private void populateSingleImage(ScanQuest q) {
            // image
            ImageView iv = (ImageView) findViewById(R.id.questImageCodemon);
            iv.setVisibility(View.VISIBLE);
            findViewById(R.id.questItemView).setVisibility(View.INVISIBLE);
            findViewById(R.id.attImage).setVisibility(View.INVISIBLE);

            Object image = q.getRefImage();
            if (image instanceof Bitmap) {
                iv.setImageBitmap((Bitmap) image);
            } else if (image instanceof Integer) {
                iv.setImageResource((Integer) image);
            }

            iv.setVisibility(View.VISIBLE);
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    Toast.makeText(getContext(),
                            getString(R.string.tutorial_go_back_dashboard),
                            Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * Counterpart of populateSingleImage: shows the item, plus an icon from the item type's
         * image resource, and hides the reference image.
         */
        private void populateItemFields(InventoryItem item) {
            // item
            ItemView itemView = (ItemView) findViewById(R.id.questItemView);
            ImageView iv = (ImageView) findViewById(R.id.attImage);
            itemView.setVisibility(View.VISIBLE);
            iv.setVisibility(View.VISIBLE);
            findViewById(R.id.questImageCodemon).setVisibility(View.INVISIBLE);

            itemView.setItem(item);
            iv.setImageResource(item.getType().getImageResId());
        }

        /**
         * Tutorial quests show a text reward, no credits and no expiry line (GONE rather than
         * INVISIBLE), plus a reference image from a resource id. Claiming is enabled only once the
         * quest is resolved.
         */
        @SuppressLint("SetTextI18n")
        public void populateTutorialQuest(TutorialQuest q) {
            TextView tv = (TextView) findViewById(R.id.questDescription);
            tv.setText(q.getDescription(getContext()));

            // rewards
            findViewById(R.id.questRewardCredits).setVisibility(View.GONE);
            TextView reward = (TextView) findViewById(R.id.questReward);
            reward.setVisibility(View.VISIBLE);
            reward.setText(q.getRewardText());

            // image
            ImageView iv = (ImageView) findViewById(R.id.questImageCodemon);
            iv.setImageResource(q.getRefImage());
            iv.setVisibility(View.VISIBLE);

            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    Toast.makeText(getContext(),
                            getString(R.string.tutorial_go_back_dashboard),
                            Toast.LENGTH_LONG).show();
                }
            });

            // other stuff
            Button resolve = (Button) findViewById(R.id.questResolveButton);
            resolve.setEnabled(q.isResolved());
            resolve.setText(R.string.claim_reward);

            findViewById(R.id.questTimestamp).setVisibility(View.GONE);
            findViewById(R.id.questItemView).setVisibility(View.INVISIBLE);
            findViewById(R.id.attImage).setVisibility(View.INVISIBLE);
            findViewById(R.id.questImageCodemon).setVisibility(View.VISIBLE);
        }

        /**
         * The claim button starts the reward request. The event banner opens the event dialog and
         * then falls into the empty default branch.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.questResolveButton:
                    onQuestResolved();
                    break;
                case R.id.eventLayout:
                    new EventDetailsDialog(getActivity()).show(this);
                default:
                    break;
            }
        }

        /**
         * The answer arrives through this fragment's onOperationCompleted or onError. getQuestCode
         * is protected in Quest but reachable here because both classes share a package.
         */
        private void onQuestResolved() {
            mProgress = new MyProgressDialog(getActivity(), R.string.progress_quest);
            mProgress.show(this);
            ApiFactory.getInstance().claimReward(mCurrentQuest.getQuestCode(), this);
        }

        /**
         * Hides both quest panels while the reward dialog is up, so the redraw when it is
         * dismissed decides what shows next. claim saves CoolingDown before the reward is granted.
         */
        public void populateRewardDialog(QuestResponse response) {
            findViewById(R.id.wait_quest).setVisibility(View.GONE);
            findViewById(R.id.view_quest).setVisibility(View.GONE);
            mCurrentQuest.claim();
            response.getReward().grant(getContext());
            RewardDialog d = new RewardDialog(getCodemonActivity(), response.getReward());
            d.show(this);
        }

        @Override
        public void onRewardDialogDismissed() {
            updateQuestDisplay();
        }

        /**
         * The quest status is left unchanged, so the claim button stays as it was and the user can
         * try again.
         */
        @Override
        public void onError(String message) {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onOperationCompleted(QuestResponse result) {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            // resolve runs before claim in populateRewardDialog, so the subclass's resolution
            // comes before the CoolingDown save.
            mCurrentQuest.resolve();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Read with a default of 0 and written with commit. For example, a stored 4 becomes 5
            // and is saved before checkAchievements runs below.
            int numCompleted = prefs.getInt(PREF_NUM_COMPLETED_CHALLENGES, 0);
            numCompleted++;
            SharedPreferences.Editor e = prefs.edit();
            e.putInt(PREF_NUM_COMPLETED_CHALLENGES, numCompleted);
            e.commit();

            populateRewardDialog(result);
            Application.checkAchievements(getCodemonActivity());
        }

        /**
         * Fires on the Timer's background thread and posts its work to the UI thread, where the
         * views and the quest can be touched.
         */
        private final class TimeRefreshingTask extends TimerTask {

            @Override
            public void run() {
                try {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // This cancel belongs to the TimerTask, since the anonymous Runnable
                            // has none. Once the quest has expired no further ticks run, but this
                            // tick still updates the display.
                            if (mCurrentQuest.hasExpired()) {
                                cancel();
                            }
                            updateTimestamp();
                        }
                    });
                } catch (Exception ex) {
                    // If posting fails, for instance because getActivity() returns null once the
                    // fragment is detached, the task stops itself.
                    cancel();
                }

            }
        }

    }

}
