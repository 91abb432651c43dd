/*
 * Lays out a finished battle as a list of rows: scroll uses first, then effectiveness notes, then
 * one row per turn, then the winner and, when the viewing player won and levelled up, a level-up
 * row. getAction, getItemViewType, getItem and getPlayerEffectiveness each work out the row kind
 * from the same counts set in the constructor, so they must stay in step. Only the first
 * mShowCount rows are exposed, and setShowItemsCount grows that window and can mark the newest row
 * to be drawn invisible once. getView inflates a normal or reverse layout for each side, and
 * populateView fills it through one populate method per action.
 */
package net.brisavia.codemon.challenges.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;
import net.brisavia.codemon.game.info.BattleInfo;
import net.brisavia.codemon.game.info.CodemonInfo;
import net.brisavia.codemon.game.info.TurnInfo;
import net.brisavia.codemon.util.ChallengeUtils;

public class ChallengeTurnsAdapter extends BaseAdapter {
    public enum TurnAction {
        UseScroll,
        DisplayEffectiveness,
        LevelUp,
        WinnerReport,
        Attack
    }

    private BattleInfo mBattleInfo;
    /**
     * Total number of rows the battle needs, whatever number is currently revealed.
     */
    private int mCount;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * 0, 1 or 2: how many sides used a scroll. Scroll rows take positions 0 to mNumScrolls-1.
     */
    private int mNumScrolls;
    /**
     * Number of sides with nonzero absorption. These rows come right after the scroll rows.
     */
    private int mNumEffectivenessSlots;
    /**
     * True when the challenger has an effectiveness row, which then comes first in that section.
     */
    private boolean mChallengerEffectivenessInfo;
    /**
     * Rows exposed through getCount. It starts at 0, so the list stays empty until
     * setShowItemsCount is called.
     */
    private int mShowCount = 0;
    /**
     * Set by setShowItemsCount when new rows appear, and used by populateView to hide the newest
     * row once.
     */
    private boolean mFadeInNewViews = false;

    public ChallengeTurnsAdapter(Context context, BattleInfo result) {
        super();
        mBattleInfo = result;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mNumScrolls = 0;
        if (mBattleInfo.getChallengeeInfo().hasScroll())
            mNumScrolls++;
        if (mBattleInfo.getChallengerInfo().hasScroll())
            mNumScrolls++;

        mNumEffectivenessSlots = 0;
        mChallengerEffectivenessInfo = false;
        int absortionA = result.getChallengerInfo().getAbsortion();
        if (absortionA != 0) {
            mNumEffectivenessSlots++;
            mChallengerEffectivenessInfo = true;
        }
        int absortionB = result.getChallengeeInfo().getAbsortion();
        if (absortionB != 0) {
            mNumEffectivenessSlots++;
        }

        // Worked example: 5 turns, both scrolls and one effectiveness row give 5 + 2 + 1 + 1 = 9.
        // A win with a level-up makes it 10, which puts attacks at rows 3 to 7, the winner at row
        // 8 and the level-up at row 9.
        mCount = result.getTurnCount() + mNumScrolls + mNumEffectivenessSlots + 1; // 1
                                                                                   // to
                                                                                   // display
                                                                                   // winner

        if (mBattleInfo.didIwin() && mBattleInfo.didLevelUp())
            mCount++;
    }

    @Override
    public int getCount() {
        // Reports only the revealed rows, not mCount, so the list grows as setShowItemsCount is
        // raised.
        return mShowCount;
    }

    @Override
    public TurnInfo getItem(int position) {
        // Scroll and effectiveness rows have no TurnInfo. Once they are subtracted, positions past
        // the last turn (the winner and level-up rows) also give null.
        if (position < mNumScrolls + mNumEffectivenessSlots)
            return null;
        position -= mNumScrolls + mNumEffectivenessSlots;
        if (mBattleInfo.getTurnCount() <= position)
            return null;
        return mBattleInfo.getTurnInfo(position);
    }

    public int getPlayerEffectiveness(int position) {

        // Gives 0 for the challenger's effectiveness row and 1 for the challengee's, and -1 for
        // the scroll rows and the rows after the effectiveness section.
        if (position >= mNumScrolls && position - mNumScrolls < mNumEffectivenessSlots) {
            position -= mNumScrolls;
            if (mChallengerEffectivenessInfo && position == 0)
                return 0;
            return 1;
        }

        return -1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View theView = convertView;

        // Views are reused only within the same view type, so a recycled view already has the
        // right layout; populateView still rewrites every field it uses.
        if (theView == null) {
            // Type 0 gets the normal layout and type 1 the reverse one, and the challenger side
            // maps to 0.
            if (getItemViewType(position) == 0)
                theView = mInflater.inflate(R.layout.challenge_description_list_item, null);
            else
                theView = mInflater.inflate(R.layout.challenge_description_list_item_reverse, null);
            Application.setTypefaceToAllTextViews(theView);
        }

        populateView(theView, position);
        return theView;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mNumScrolls) {
            // With a single scroll row, its side is whichever player has the scroll.
            if (mNumScrolls != 2) {
                if (mBattleInfo.getChallengerInfo().hasScroll())
                    return 0;

                return 1;
            }
        } else if (position - mNumScrolls < mNumEffectivenessSlots) {
            // With two effectiveness rows the challenger's comes first, so the offset 0 or 1 is
            // the side itself.
            if (mNumEffectivenessSlots == 2)
                return position - mNumScrolls;

            if (mChallengerEffectivenessInfo)
                return 0;
            return 1;
        } else if (mBattleInfo.didIwin() && mBattleInfo.didLevelUp()
                && (position >= mCount - 2))
            return mBattleInfo.getWinner();
        else if (position == mCount - 1)
            return mBattleInfo.getWinner();
        else
            return getItem(position).getWhoAttacks();

        // Both sides used a scroll: the position picks the side
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The adapter contract requires every getItemViewType result to lie between 0 and this
        // count minus 1, matching the two layouts chosen in getView.
        return 2;
    }

    public TurnAction getAction(int position) {
        // Checked in the same order as getItemViewType: scrolls, then effectiveness, then the
        // trailing winner and level-up rows, then attacks.
        if (position < mNumScrolls) {
            return TurnAction.UseScroll;
        } else if (position - mNumScrolls < mNumEffectivenessSlots) {
            return TurnAction.DisplayEffectiveness;
        } else if (mBattleInfo.didIwin() && mBattleInfo.didLevelUp()
                && (position >= mCount - 2)) {
            // With a level-up, the winner report moves to the second-last row and the level-up
            // takes the last.
            if (position == mCount - 1)
                return TurnAction.LevelUp;
            else if (position == mCount - 2)
                return TurnAction.WinnerReport;
        } else if (position == mCount - 1)
            return TurnAction.WinnerReport;
        else
            return TurnAction.Attack;

        return null;
    }

    private void populateView(View theView, int position) {

        ImageView imageView = (ImageView) theView.findViewById(R.id.image);
        // Clears any tint a recycled view kept from a scroll row, whose icon is colour-filtered.
        imageView.setColorFilter(0);

        TurnAction action = getAction(position);

        switch (action) {
            case UseScroll:
                populateWithScrollInfo(theView, position);
                break;
            case DisplayEffectiveness:
                // Passes the offset within the effectiveness section, 0 or 1.
                populateWithEffectivenessInfo(theView, position - mNumScrolls);
                break;
            case Attack:
                populateWithTurnInfo(theView, position);
                break;
            case LevelUp:
                populateWithLevelUp(theView);
                break;
            case WinnerReport:
                populateWithWinner(theView);
                break;
        }
        // Only the newest revealed row is hidden, and only on the first bind after a reveal,
        // because the flag is cleared here.
        if (mFadeInNewViews && position == mShowCount - 1) {
            theView.setVisibility(View.INVISIBLE);
            mFadeInNewViews = false;
        } else
            theView.setVisibility(View.VISIBLE);

    }

    private void populateWithEffectivenessInfo(View theView, int i) {

        CodemonInfo theCodemon;
        // Same rule as getPlayerEffectiveness: offset 0 is the challenger only when the challenger
        // has a row.
        if (mChallengerEffectivenessInfo && i == 0)
            theCodemon = mBattleInfo.getChallengerInfo();
        else
            theCodemon = mBattleInfo.getChallengeeInfo();

        TextView infoText = (TextView) theView.findViewById(R.id.text);

        ImageView absortionView = (ImageView) theView.findViewById(R.id.image);

        int absortion = theCodemon.getAbsortion();
        String textInfo = theCodemon.getRaceName(mContext);

        int absortionImageRes;

        absortionImageRes = ChallengeUtils.getAbsortionResId(absortion);

        absortionView.setImageResource(absortionImageRes);
        // Negative absorption means the attack works better. For example, -30 is not below -45 but
        // is below -15, so the very-effective text is used, and exactly 0 falls in the ineffective
        // band.
        if (absortion < -45)
            infoText.setText(String.format(getString(R.string.attack_super_effective), textInfo));
        else if (absortion < -15)
            infoText.setText(String.format(getString(R.string.attack_very_effective), textInfo));
        else if (absortion < 0)
            infoText.setText(String.format(getString(R.string.attack_effective), textInfo));
        else if (absortion < 15)
            infoText.setText(String.format(getString(R.string.attack_ineffective), textInfo));
        else if (absortion < 45)
            infoText.setText(String.format(getString(R.string.attack_very_ineffective), textInfo));
        else
            infoText.setText(String.format(getString(R.string.attack_super_ineffective), textInfo));

    }

    private String getString(int resId) {

        return mContext.getString(resId);
    }

    private void populateWithWinner(View theView) {
        CodemonInfo codemon = mBattleInfo.getCodemonWinner();
        String winString = String.format(getString(R.string.attack_wins),
                codemon.getRaceName(mContext));
        ((TextView) theView.findViewById(R.id.text)).setText(winString);
        ((ImageView) theView.findViewById(R.id.image)).setImageResource(R.drawable.winner_crown);

    }

    private void populateWithLevelUp(View theView) {
        ((TextView) theView.findViewById(R.id.text)).setText(getString(R.string.level_up));
        ((ImageView) theView.findViewById(R.id.image)).setImageResource(R.drawable.icon_level_up);
    }

    private void populateWithScrollInfo(View theView, int position) {

        CodemonInfo codemon;

        // Row 0 belongs to the challenger when it used a scroll; otherwise the row belongs to the
        // challengee.
        if (position == 0 && mBattleInfo.getChallengerInfo().hasScroll())
            codemon = mBattleInfo.getChallengerInfo();
        else
            codemon = mBattleInfo.getChallengeeInfo();

        String type = codemon.getScrollType().getStringDesc(mContext);
        String spellText = String.format(getString(R.string.attack_scroll),
                codemon.getRaceName(mContext),
                type);
        ((TextView) theView.findViewById(R.id.text)).setText(spellText);

        // The shared scroll icon is tinted with the scroll type's colour through SRC_IN, which
        // keeps the icon's shape.
        int color = mContext.getResources().getColor(codemon.getScrollType().getColor());
        ((ImageView) theView.findViewById(R.id.image)).setImageResource(R.drawable.attack_scroll);
        ((ImageView) theView.findViewById(R.id.image)).setColorFilter(color,
                PorterDuff.Mode.SRC_IN);

    }

    private void populateWithTurnInfo(View theView, int position) {

        // Turns the list position into a turn index; for example, position 4 with two scroll rows
        // and one effectiveness row is turn 1.
        position -= mNumScrolls + mNumEffectivenessSlots;
        TurnInfo info = mBattleInfo.getTurnInfo(position);
        CodemonInfo attacker = mBattleInfo.getTurnAttacker(position);

        String result = "";
        int imageResId = R.drawable.attack_ok;

        int damage = info.getDamage();
        switch (info.getAction()) {
            case Attack:
                // A negative modifier prints its own minus sign, so original 10 with modifier -3
                // reads (10-3), while a positive one needs the explicit plus: (10+3).
                if (info.getModifier() > 0)
                    result = String.format(getString(R.string.attack_ok), damage) + " ("
                            + info.getOriginalDamage() + "+" + info.getModifier() + ")";
                else if (info.getModifier() < 0)
                    result = String.format(getString(R.string.attack_ok), damage) + " ("
                            + info.getOriginalDamage() + info.getModifier() + ")";
                else
                    result = String.format(getString(R.string.attack_ok), damage);
                imageResId = R.drawable.attack_ok;
                break;
            case Critial:
                if (info.getModifier() > 0)
                    result = String.format(getString(R.string.attack_critical), damage) + " ("
                            + info.getOriginalDamage() + "+" + info.getModifier() + ")";
                else if (info.getModifier() < 0)
                    result = String.format(getString(R.string.attack_critical), damage) + " ("
                            + info.getOriginalDamage() + info.getModifier() + ")";
                else
                    result = String.format(getString(R.string.attack_critical), damage);
                imageResId = R.drawable.attack_critical;
                break;
            case Miss:
                // The miss text names the attacker, while the block text is a fixed string.
                result = String.format(getString(R.string.attack_miss), attacker.getRaceName(mContext));
                imageResId = R.drawable.attack_failed;
                break;
            case Block:
                result = getString(R.string.attack_block);
                imageResId = R.drawable.attack_blocked;
                break;
        }

        ((TextView) theView.findViewById(R.id.text)).setText(result);
        ((ImageView) theView.findViewById(R.id.image))
                .setImageResource(imageResId);
    }

    public void setShowItemsCount(int showCount) {
        // Values at or above mCount are clamped to mCount and switch the fade off. A smaller value
        // that differs from the current one turns it on for the newest row.
        if (showCount < mCount) {
            if (showCount == mShowCount)
                mFadeInNewViews = false;
            else
                mFadeInNewViews = true;
            mShowCount = showCount;
        } else {
            mShowCount = mCount;
            mFadeInNewViews = false;
        }
        // Redraws the list so the new getCount and the hidden row take effect.
        notifyDataSetChanged();
    }

    public int getRealCount() {
        // Full row total, whereas getCount returns only the revealed part.
        return mCount;
    }

}
