/*
 * Records quests the server reports as resolved in the default shared preferences. Each name is
 * checked against the tutorial actions and is otherwise parsed as a scan quest type; its key is
 * then set to the Finished status. All writes go through one editor that is committed at the end,
 * after which the current quest is looked up.
 */
package net.brisavia.codemon.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

import net.brisavia.codemon.quest.Quest;
import net.brisavia.codemon.quest.ScanQuest;
import net.brisavia.codemon.quest.ScanQuestType;
import net.brisavia.codemon.quest.TutorialQuest;

public class QuestsDao {

    /**
     * Marks the given quests as finished in the preferences.
     */
    public static void updateResolvedQuests(Context c,
            List<String> resolvedQuests) {

        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(c).edit();
        for (String quest : resolvedQuests) {
            String str = null;
            if (isTutorialQuest(quest)) {
                str = TutorialQuest.getKey(TutorialQuest.TutorialQuestAction.valueOf(quest));
            } else {
                // A name that is neither a tutorial action nor a ScanQuestType makes valueOf
                // throw, and nothing in the batch is committed.
                ScanQuestType sqt = ScanQuestType.valueOf(quest);
                sqt.markResolved(e);
                str = ScanQuest.getKey(sqt);
            }

            e.putString(str, Quest.QuestStatus.Finished.toString());
        }

        e.commit();
        // Runs only after commit; its return value is discarded.
        Quest.getCurrentQuest(c);

    }

    /**
     * Matches by each action's toString and stops at the first hit.
     */
    private static boolean isTutorialQuest(String questName) {
        TutorialQuest.TutorialQuestAction[] values = TutorialQuest.TutorialQuestAction.values();
        boolean tutorialQuest = false;
        for (int i = 0; ((i < values.length) && (!tutorialQuest)); i++) {
            tutorialQuest = values[i].toString().equals(questName);
        }
        return tutorialQuest;
    }
}
