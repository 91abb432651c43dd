/*
 * Base for quests whose status moves through a small state machine and is saved in the default
 * SharedPreferences under a key that each subclass supplies. The static lookups return the first
 * unresolved TutorialQuest, or else a ScanQuest. processStateChange handles expiry, activation and
 * the end of cool-down, and claim starts cool-down. Each of these transitions runs its subclass
 * hook before saving.
 */
package net.brisavia.codemon.quest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.brisavia.codemon.util.RewardUtils;

public abstract class Quest {

   protected Context mContext;
   protected QuestStatus mStatus;

   public static synchronized Quest createNewQuest(Context context) {

      Quest quest = TutorialQuest.getFirstUnresolvedTutorialQuest(context);
      if (quest == null) {
         quest = ScanQuest.getNewQuest(context);
      }

      return quest;
   }

   public static synchronized Quest getCurrentQuest(Context context) {

      Quest quest = TutorialQuest.getFirstUnresolvedTutorialQuest(context);
      if (quest == null) {
         quest = ScanQuest.getCurrentQuest(context);
      }

      return quest;
   }

   protected Quest(Context c) {
      mContext = c;
   }

   public boolean isResolved() {
      return mStatus == QuestStatus.Resolved;
   }

   public boolean isFinished() {
      return mStatus == QuestStatus.Finished;
   }

   public QuestStatus getStatus() {
      return mStatus;
   }

   /**
    * True only for Available, Resolved or Finished quests; Active and CoolingDown quests get no
    * badge.
    */
   public boolean showBadge() {
      if (mStatus == QuestStatus.Available
            || isResolved()
            || isFinished()) {
         return mStatus != QuestStatus.CoolingDown;
      } else {
         return false;
      }
   }

   /**
    * Stores the status by its enum name. commit writes synchronously, so the value is on disk by
    * the time save returns.
    */
   protected void save() {
      SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
      e.putString(getQuestKey(), mStatus.toString());
      e.commit();
   }

   protected void load() {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
      // With no stored status the quest is Available; a stored name that matches no constant makes
      // valueOf throw.
      mStatus = QuestStatus.valueOf(prefs.getString(getQuestKey(), QuestStatus.Available.toString()));
   }

   /**
    * Resolved and Finished are left alone. For example, an Active quest whose hasExpired returns
    * true becomes Finished, runs onQuestExpired and is saved.
    */
   public void processStateChange(boolean andActivateIt) {
      switch (mStatus) {
         case Active:
            if (hasExpired()) {
               mStatus = QuestStatus.Finished;
               onQuestExpired();
               save();
            }
            break;

         case Available:
            if (andActivateIt) {
               mStatus = QuestStatus.Active;
               onQuestActivated();
               save();
            }
            break;

         case CoolingDown:
            if (hasCooledDown()) {
               mStatus = QuestStatus.Finished;
               onQuestCooledDown();
               save();
            }
            break;

         default:
            break;
      }
   }

   /**
    * Runs the subclass resolution hook, then enters CoolingDown whatever the current status is,
    * and saves.
    */
   public void claim() {
      onQuestResolved();
      mStatus = QuestStatus.CoolingDown;
      save();
   }

   public long getExpirationTime() {
      return 0;
   }

   abstract protected void onQuestActivated();

   abstract protected void onQuestExpired();

   abstract protected boolean hasExpired();

   abstract protected boolean hasCooledDown();

   abstract protected void onQuestCooledDown();

   abstract protected void onQuestResolved();

   abstract protected String getQuestKey();

   public abstract void resolve();

   public abstract RewardUtils.Reward getReward();

   protected abstract String getQuestCode();

   /**
    * Statuses are stored by name, so renaming a constant makes previously saved statuses fail to
    * load.
    */
   public enum QuestStatus {
      Available,
      Active,
      Resolved,
      CoolingDown,
      Finished
   }
}
