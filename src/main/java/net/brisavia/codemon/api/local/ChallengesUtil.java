/*
 * Reconciles challenge columns in the CodeMons content provider with a server list of open
 * challenges. Each incoming challenge is matched by challenge id against locally read challenges;
 * a match is removed from the local list and rewritten only if its open flag differs, while an
 * unmatched one is written. Local challenges left over are cleared. The class lock keeps
 * concurrent calls from interleaving.
 */
package net.brisavia.codemon.api.local;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

import net.brisavia.codemon.dao.BattlesDao;
import net.brisavia.codemon.game.Challenge;
import net.brisavia.codemon.provider.CodeMons;

public final class ChallengesUtil {

    private ChallengesUtil() {

    }

    public static synchronized void adjustOpenChallengesLocally(Context c, List<Challenge> open) {

        List<Challenge> myChallenges = BattlesDao.getMyChallenges(c);

        for (int i = 0; i < open.size(); i++) {
            Challenge challenge = open.get(i);
            int x = findChallenge(challenge, myChallenges);

            if (x != -1) {
                // Removing the match is what leaves only unreported challenges for the clearing
                // loop.
                Challenge localValue = myChallenges.remove(x);

                if (challenge.isOpen() != localValue.isOpen()) {
                    updateChallenge(c, challenge);
                }

            } else {
                updateChallenge(c, challenge);
            }
        }

        // Local challenges not reported by the server are cleared
        for (int i = 0; i < myChallenges.size(); i++) {
            Challenge challenge = myChallenges.get(i);

            ContentValues args = new ContentValues();
            args.put("challenge_id", (String)null);
            args.put("challenge_completed", 0);

            String id = challenge.getChallenger().getId();
            // Clearing keys rows by _id with getId(), whereas updateChallenge keys them by
            // globalId.
            c.getContentResolver().update(CodeMons.CONTENT_URI, args, "_id = ?", new String[]{id});
        }
    }

    private static void updateChallenge(Context c, Challenge challenge) {
        ContentValues args = new ContentValues();
        args.put("challenge_id", challenge.getChallengeId());
        // An open challenge is stored as 0, a closed one as 1.
        args.put("challenge_completed", challenge.isOpen() ? 0 : 1);
        args.put("isMystery", challenge.isMystery() ? 1 : 0);
        String id = challenge.getChallenger().getGlobalId();
        c.getContentResolver().update(CodeMons.CONTENT_URI, args, "globalId = ?", new String[]{id});
    }

    /**
     * Linear search returning the first index with an equal challenge id, or -1.
     */
    private static int findChallenge(Challenge challenge, List<Challenge> myChallenges) {
        String id = challenge.getChallengeId();

        for (int i = 0; i < myChallenges.size(); i++) {

            Challenge challenge2 = myChallenges.get(i);
            if (challenge2.getChallengeId().equals(id)) {
                return i;
            }

        }
        return -1;
    }
}
