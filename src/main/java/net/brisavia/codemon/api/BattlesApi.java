/*
 * Declares the challenge operations of the remote API: creating, cancelling, accepting, listing
 * and removing challenges. Each operation reports back through a listener. The interface also
 * defines string constants named for challenge fields.
 */
package net.brisavia.codemon.api;

import android.content.Context;

import java.util.HashSet;
import java.util.List;

import net.brisavia.codemon.game.Challenge;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.info.BattleInfo;

public interface BattlesApi {
    
    String CODEMON_ID = "codemonId";
    String OWNER_USERNAME = "owner";
    String OWNER_USERID = "ownerId";
    String IS_MISTERY = "mistery";
    String CHALLENGE_RESULT = "result";
    
    /**
     * One listener type covers creation, completion, retrieval and cancellation, so an
     * implementation receives whichever callback fits the call it was passed to.
     */
    public interface ChallengeListener extends BaseListener {

        void onChallengeCreated(String id);

        void onChallengedCompleted(BattleInfo battleInfo);

        void onChallengeRetrievalCompleted(BattleInfo battleInfo);

        void onChallengeCanceled();
    }
    
    public interface ChallengesQueryListener extends BaseListener {
        
        void onOnlineChallengesReady(List<Challenge> downloadedChallenges);
    }
    
    /**
     * The two overloads differ only in how the opponent is given: by numeric user id or by
     * username.
     */
    void createChallengeOnServer(Context context, final Codemon codemon, long opponentId,
            final boolean isMistery, final ChallengeListener challengeListener);

    void createChallengeOnServer(Context context, final Codemon codemon, String opponentName,
            final boolean isMistery, final ChallengeListener challengeListener);

    void cancelChallenge(Challenge challenge, ChallengeListener createListener);

    void cancelChallenge(String id, ChallengeListener createListener);

    void getMyOpenChallenges(ChallengesQueryListener listener);

    void getOpenToMeChallenges(ChallengesQueryListener listener);

    void acceptChallenge(Challenge challenge, Codemon codemon, ChallengeListener listener);

    /**
     * Search filter for open challenges: the caller's own Codemon ids plus a minimum and a maximum
     * level.
     */
    void getOnlineChallenges(HashSet<Integer> myCodemonsIds, int minLevel, int maxLevel,
            ChallengesQueryListener listener);
    
    void removeCompletedChallenge(Challenge challenge, ChallengeListener listener);

    void getOnlineChallengesForPlayer(String userName, ChallengesQueryListener listener);
}
