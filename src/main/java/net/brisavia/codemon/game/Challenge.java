/*
 * Base for a battle challenge that talks to the remote API and acts as its own callback listener.
 * finalizeChallenge and cancel each store the caller's listener before issuing the request. The
 * API responses then arrive in onChallengeRetrievalCompleted, onChallengeCanceled or onError and
 * are forwarded to that listener. A completed retrieval applies the battle result to the locally
 * stored challenger Codemon and credits the logged-in user.
 */
package net.brisavia.codemon.game;

import java.io.Serializable;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.BattlesApi;
import net.brisavia.codemon.api.CodeMonRemoteApi;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.game.info.BattleInfo;

public abstract class Challenge implements Serializable, BattlesApi.ChallengeListener {

    public interface ChallengeRetrievalListener {
        void onChallengeRetrieved(Challenge challenge, BattleInfo battleInfo);
        void onError(String errorMessage);
        CodemonBaseBaseActivity getCodemonActivity();
    }

    public interface ChallengeCancelListener {
        void onChallengeCanceled(Challenge challenge);
        void onError(String errorMessage);
    }

    private static final long serialVersionUID = 1L;

    protected String mChallengeId;
    protected Codemon mChallenger;
    protected boolean mIsMystery;

    protected boolean mIsOpen;

    private ChallengeRetrievalListener mRetrievalListener;
    private ChallengeCancelListener mCancelListener;

    /**
     * Always 0 here; the string id is held in mChallengeId.
     */
    public long getId() {
        return 0;
    }

    public Codemon getChallenger() {
        return mChallenger;
    }

    public void setChallenger(Codemon codemon) {
        mChallenger = codemon;
    }
    public String getChallengeId() {
        return mChallengeId;
    }

    protected void setOpen(boolean open) {
        mIsOpen = open;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public void finalizeChallenge(ChallengeRetrievalListener listener) {
        // The listener must be stored before the request, because the result arrives through this
        // object's callbacks, which read it.
        mRetrievalListener = listener;
        CodeMonRemoteApi api = ApiFactory.getInstance();
        api.removeCompletedChallenge(this, this);
    }

    public void cancel(ChallengeCancelListener listener) {
        mCancelListener = listener;
        // Clearing the retrieval listener means errors from here on go only to the cancel
        // listener.
        mRetrievalListener = null;
        ApiFactory.getInstance().cancelChallenge(mChallengeId, this);
    }

    /**
     * Creation and completion callbacks are ignored; only retrieval, cancel and error events are
     * handled here.
     */
    @Override
    public void onChallengedCompleted(BattleInfo battleInfo) {

    }

    @Override
    public void onChallengeCreated(String challengeId) {

    }

    @Override
    public void onChallengeRetrievalCompleted(BattleInfo battleInfo) {
        // Both sides' info must be present; otherwise the listener gets an error with an empty
        // message.
        if ((battleInfo.getChallengerInfo() != null) && (battleInfo.getChallengeeInfo() != null)) {
            // The challenger is reloaded from the provider by id instead of using the held object.
            // Missing total life is filled from it before the result is applied.
            Codemon challengerCodemon = Codemon.loadFromProvider(Application.getContext(),
                    getChallenger().getId());
            battleInfo.completeTotalLifeIfMissing(challengerCodemon, Codemon.CHALLENGER);
            challengerCodemon.applyBatlleResult(mRetrievalListener.getCodemonActivity(), battleInfo, Codemon.CHALLENGER);

            LoggedInUser user = ApiFactory.getInstance().getLoggedInUser();
            user.addChallenge(LoggedInUser.RETRIEVED_CHALLENGE, battleInfo);
            // Either the winner's credits or the loser's credits are added, never both.
            if (battleInfo.didIwin()) {
                user.addCredits(battleInfo.getCredits());
            } else {
                user.addCredits(battleInfo.getLoserCredits());
            }

            if (mRetrievalListener != null) {
                mRetrievalListener.onChallengeRetrieved(this, battleInfo);
            }
        } else {
            // TODO need to replace this with something that the user will understand.
            mRetrievalListener.onError("");
        }
    }

    @Override
    public void onChallengeCanceled() {
        if (mCancelListener != null) {
            mCancelListener.onChallengeCanceled(this);
        }
    }

    /**
     * Listeners are not cleared after use, except that cancel drops the retrieval listener. An
     * error therefore reaches every listener still registered.
     */
    @Override
    public void onError(String errorMessage) {
        if (mRetrievalListener != null) {
            mRetrievalListener.onError(errorMessage);
        }
        if (mCancelListener != null) {
            mCancelListener.onError(errorMessage);
        }
    }

    public boolean isMystery() {
        return mIsMystery;
    }
}
