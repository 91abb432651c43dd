/*
 * Plays back a finished battle as a timed animation over the turn list of a ChallengeViewFragment.
 * run is called on a Timer thread and posts processUpdate to the UI thread; processUpdate
 * alternates two half-steps. The first half animates the list entry at mCurrentTick by its
 * TurnAction, and the second advances mCurrentTick, so each entry takes two runs. The task stops
 * when mCurrentTick reaches the adapter's real count, when the skip view is clicked or when an
 * update throws, and every stop goes through cancel, which shows the parent's winning details.
 */
package net.brisavia.codemon.challenges;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.TimerTask;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.challenges.adapters.ChallengeTurnsAdapter;
import net.brisavia.codemon.game.info.BattleInfo;
import net.brisavia.codemon.game.info.CodemonInfo;
import net.brisavia.codemon.game.info.TurnInfo;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.CustomProgressBar;
import net.brisavia.codemon.util.ChallengeUtils;

public class AnimationTimerTask extends TimerTask implements View.OnClickListener {
    public static final long TICK_TIME = 600;

    /**
     * Any exception during an update stops the task through cancel, so the winning details still
     * appear.
     */
    private Runnable mUpdateRunnable = new Runnable() {
        public void run() {
            try {
                processUpdate();
            } catch (Exception e) {
                cancel();
            }
        }
    };
    /**
     * Toggled on each update; starting false makes the first update a first half.
     */
    private boolean mFirstPart = false;
    private ChallengeTurnsAdapter mAdapter;
    private BattleInfo mResult;
    private ChallengeViewFragment mParent;
    private Activity mActivity;
    /**
     * True when the challenger's absorption is non-zero, meaning the first effectiveness entry
     * belongs to the challenger.
     */
    private boolean mChallengerEffectivenessInfo;
    /**
     * Index of the turn list entry being animated; -1 stands for the opening versus fade before
     * any turn.
     */
    private int mCurrentTick;
    /**
     * Number of scroll entries animated so far, subtracted from mCurrentTick to find an
     * effectiveness entry's position.
     */
    private int mNumScrolls;
    ListView mList;

    public AnimationTimerTask(ChallengeViewFragment parentFragment, ChallengeTurnsAdapter adapter, BattleInfo result) {
        mAdapter = adapter;
        mResult = result;
        mParent = parentFragment;
        mList = (ListView) mParent.findViewById(R.id.battleDescription);
        mActivity = parentFragment.getActivity();

        // The skip button is shown and wired to onClick, which jumps to the end.
        final View skipView = parentFragment.findViewById(R.id.skip_to_result);
        skipView.setVisibility(View.VISIBLE);
        skipView.setOnClickListener(this);

        // Result info and the level-up and win markers are hidden until the playback reaches them.
        parentFragment.findViewById(R.id.challengeResultInfo).setVisibility(View.GONE);

        mParent.findViewById(R.id.challengerLevelUp).setVisibility(View.INVISIBLE);
        mParent.findViewById(R.id.challengeeLevelUp).setVisibility(View.INVISIBLE);
        mParent.findViewById(R.id.challengerWin).setVisibility(View.INVISIBLE);
        mParent.findViewById(R.id.challengeeWin).setVisibility(View.INVISIBLE);

        mCurrentTick = -1;
        mNumScrolls = 0;
        mChallengerEffectivenessInfo = false;
        int absortionA = result.getChallengerInfo().getAbsortion();

        if (absortionA != 0) {
            mChallengerEffectivenessInfo = true;
        }

        // No turn entries are visible when playback starts.
        mAdapter.setShowItemsCount(0);
    }

    // Ticks alternate between animating the current turn and advancing to the next one
    protected void processUpdate() {
        // Example: run 1 is a first half at -1 (versus fade), run 2 moves to 0, run 3 reveals and
        // animates entry 0, run 4 moves to 1.
        mFirstPart = !mFirstPart;

        if (mFirstPart) {
            animateFirstPart();
        } else {
            animateSecondPart();
        }
    }

    private void animateFirstPart() {
        // Tick -1 plays the battle-begin sound and fades out the versus view; setting it invisible
        // keeps it hidden once the animation ends.
        if (mCurrentTick == -1) {
            SoundManager.playSound(GameEvent.BeginBattle);
            final Animation fadeOut = AnimationUtils.loadAnimation(mActivity,
                    R.animator.challenge_versus_fade_out);
            mParent.findViewById(R.id.versus).startAnimation(fadeOut);
            mParent.findViewById(R.id.versus).setVisibility(View.INVISIBLE);
        } else {
            // Reveals entries up to and including mCurrentTick and scrolls the list to them before
            // the entry is animated.
            mAdapter.setShowItemsCount(mCurrentTick + 1);
            mList.setSelection(mCurrentTick + 1);
            final ChallengeTurnsAdapter.TurnAction action = mAdapter.getAction(mCurrentTick);

            switch (action) {
            case Attack:
                final TurnInfo item = mAdapter.getItem(mCurrentTick);
                startAttackAnimation(item);
                break;
            case WinnerReport:
                animateWinnerReport();
                break;
            case UseScroll:
                animateUseScroll();
                SoundManager.playSound(GameEvent.UseSpell);
                break;
            case DisplayEffectiveness:
                animateEffectiveness();
                break;
            case LevelUp:
                animateLevelUp();
                SoundManager.playSound(GameEvent.LevelUp);
                break;
            default:
                break;
            }
        }
    }

    private void animateSecondPart() {
        // Advancing here means the next first half animates the following entry; the count it sets
        // equals what the previous first half set.
        mCurrentTick++;
        mAdapter.setShowItemsCount(mCurrentTick);
    }

    private void animateLevelUp() {
        View v;

        // A winner value of 1 uses the challengee's views, and any other value uses the
        // challenger's.
        if (mResult.getWinner() == 1) {
            v = mParent.findViewById(R.id.challengeeLevelUp);
        } else {
            v = mParent.findViewById(R.id.challengerLevelUp);
        }

        final Animation levelUp = AnimationUtils.loadAnimation(mActivity, R.animator.challenge_level_up);
        v.setVisibility(View.VISIBLE);
        v.startAnimation(levelUp);
    }

    private void animateEffectiveness() {
        // Example: a scroll entry at tick 0 and an effectiveness entry at tick 1 give effectivePos
        // 0, which is the challenger's entry if mChallengerEffectivenessInfo is set; every other
        // case uses the challengee.
        final int effectivePos = mCurrentTick - mNumScrolls;
        final CodemonInfo codemon;
        final ImageView result;

        if (mChallengerEffectivenessInfo && effectivePos == 0) {
            codemon = mResult.getChallengerInfo();
            result = (ImageView) mParent.findViewById(R.id.challengeeResultImage);
        } else {
            codemon = mResult.getChallengeeInfo();
            result = (ImageView) mParent.findViewById(R.id.challengerResultImage);
        }

        // The icon is shown over the opponent's result image, and both the drawable and the sound
        // follow the absorption value.
        final int imageResId = ChallengeUtils.getAbsortionResId(codemon.getAbsortion());
        result.setImageResource(imageResId);
        // Clears the tint that animateUseScroll may have left on the same image view.
        result.setColorFilter(null);
        final Animation resultAnimation;
        // Negative absorption plays the up animation, and zero or positive plays the down
        // animation.
        if (codemon.getAbsortion() < 0) {
            resultAnimation = AnimationUtils.loadAnimation(mActivity,
                    R.animator.challenge_absortion_up);
        } else {
            resultAnimation = AnimationUtils.loadAnimation(mActivity,
                    R.animator.challenge_absortion_down);
        }

        final GameEvent event = ChallengeUtils.getAbsortionEvent(codemon.getAbsortion());
        SoundManager.playSound(event);
        result.startAnimation(resultAnimation);
    }

    private void animateUseScroll() {
        // Counted before anything else so that later effectiveness entries are offset by every
        // scroll entry.
        mNumScrolls++;

        final CodemonInfo codemon;
        final ImageView result;

        // A scroll entry at tick 0 belongs to the challenger when the challenger has a scroll; any
        // other scroll entry belongs to the challengee.
        if (mCurrentTick == 0 && mResult.getChallengerInfo().hasScroll()) {
            codemon = mResult.getChallengerInfo();
            result = (ImageView) mParent.findViewById(R.id.challengeeResultImage);
        } else {
            codemon = mResult.getChallengeeInfo();
            result = (ImageView) mParent.findViewById(R.id.challengerResultImage);
        }

        final int color = mActivity.getResources().getColor(codemon.getScrollType().getColor());
        result.setImageResource(R.drawable.attack_scroll);
        // SRC_IN paints the scroll drawable's opaque pixels in the scroll type's colour.
        result.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        final Animation resultAnimation = AnimationUtils.loadAnimation(mActivity,
                R.animator.challenge_absortion_up);
        result.startAnimation(resultAnimation);
    }

    protected void animateWinnerReport() {
        View v;

        // The side is chosen by the winner value, but the sound depends on didIwin, so it reflects
        // the viewing player's result.
        if (mResult.getWinner() == 1) {
            v = mParent.findViewById(R.id.challengeeWin);
        } else {
            v = mParent.findViewById(R.id.challengerWin);
        }

        if (mResult.didIwin()) {
            SoundManager.playSound(GameEvent.Victory);
        } else {
            SoundManager.playSound(GameEvent.Defeat);
        }

        final Animation win = AnimationUtils.loadAnimation(mActivity, R.animator.challenge_win);
        v.setVisibility(View.VISIBLE);
        v.startAnimation(win);
    }

    protected void startAttackAnimation(final TurnInfo item) {
        // whoAttacks 0 animates the challenger and drains the challengee's HP bar; any other value
        // does the reverse.
        if (item.getWhoAttacks() == 0) {
            animateAttack(item, R.id.challengerImage, R.animator.challenger_attack_move,
                    R.id.challengerAttack, R.animator.challenger_attack,
                    R.id.challengerResultImage, R.id.challengerResultText, R.id.challengeeHp);
        } else {
            animateAttack(item, R.id.challengeeImage, R.animator.challengee_attack_move,
                    R.id.challengeeAttack, R.animator.challengee_attack,
                    R.id.challengeeResultImage, R.id.challengeeResultText, R.id.challengerHp);
        }

        item.getAction();
    }

    protected void animateAttack(final TurnInfo item, final int imageId,
            final int moveAnimationId, final int attackId, final int attackAnimationId,
            final int resultImageId, final int resultTextId, final int hpBarId) {
        View codemon = mParent.findViewById(imageId);
        Animation moveAnimation = AnimationUtils.loadAnimation(mActivity, moveAnimationId);
        codemon.startAnimation(moveAnimation);

        View v = mParent.findViewById(attackId);
        Animation attackAnimation = AnimationUtils.loadAnimation(mActivity, attackAnimationId);
        v.startAnimation(attackAnimation);

        final ImageView result = (ImageView) mParent.findViewById(resultImageId);
        final TextView damage = (TextView) mParent.findViewById(resultTextId);
        final Animation resultAnimation = AnimationUtils.loadAnimation(mActivity,
                R.animator.challenge_attack_result);

        // Miss and Block show only an icon, while Critical and Attack also show and animate the
        // damage number.
        switch (item.getAction()) {
        case Miss:
            result.setImageResource(R.drawable.attack_failed);
            SoundManager.playSound(GameEvent.Attack_Miss);
            break;
        case Block:
            result.setImageResource(R.drawable.attack_blocked);
            SoundManager.playSound(GameEvent.Attack_Block);
            break;
        case Critial:
            result.setImageResource(R.drawable.attack_critical);
            damage.setText(String.valueOf(item.getDamage()));
            damage.invalidate();
            damage.startAnimation(resultAnimation);
            SoundManager.playSound(GameEvent.Attack_Critical);
            break;
        case Attack: {
            result.setImageResource(R.drawable.attack_ok);
            damage.setText(String.valueOf(item.getDamage()));
            damage.invalidate();
            damage.startAnimation(resultAnimation);
            SoundManager.playSound(GameEvent.Attack_Hit);
            break;
        }
        default:
            break;
        }

        result.invalidate();
        // The tint is cleared because the result image may still carry the colour from a scroll
        // animation.
        result.setColorFilter(null);
        result.startAnimation(resultAnimation);

        // The defender's HP bar is animated down by the damage only when the damage is positive.
        if (item.getDamage() > 0) {
            CustomProgressBar cpb = (CustomProgressBar) mParent.findViewById(hpBarId);
            cpb.animate(-item.getDamage(), 900L, 250L);
        }
    }

    @Override
    public void run() {
        // This runs on the Timer thread, so all view work is posted to the UI thread.
        mActivity.runOnUiThread(mUpdateRunnable);

        // Stops once mCurrentTick has reached the number of real entries.
        if (mAdapter.getRealCount() == mCurrentTick) {
            cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Jumping mCurrentTick to the end makes the posted update set the visible count past the
        // last entry in either half, so every entry shows before the task stops.
        mCurrentTick = mAdapter.getRealCount();
        mActivity.runOnUiThread(mUpdateRunnable);
        cancel();
    }

    @Override
    public boolean cancel() {
        // Each stop path runs through here, so the winning details appear whether playback ended,
        // was skipped or failed; any exception from showWinningDetails is ignored.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mParent.showWinningDetails();
                } catch (Exception e) {
                }
            }
        });

        return super.cancel();
    }
}
