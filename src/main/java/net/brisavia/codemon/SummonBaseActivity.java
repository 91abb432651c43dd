/*
 * Base for summon screens that combine two Codemon: it holds the pair in two fields and labels the
 * basic and special summon buttons. Subclasses set the fields and then call
 * updateSummonButtonsText. onResume attaches this activity as click listener for both buttons and
 * leaves onClick to the subclass.
 */
package net.brisavia.codemon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import java.text.NumberFormat;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.SummonType;

public abstract class SummonBaseActivity extends CodemonBaseBaseActivity implements View.OnClickListener {

    /**
     * Either field may be null until a Codemon is chosen; the success percentage appears only once
     * both are set.
     */
    protected Codemon mCodemon1;
    protected Codemon mCodemon2;

    protected void updateSummonButtonsText() {

        String extraString = "";
        if (mCodemon1 != null && mCodemon2 != null) {
            // Average level rounded up. Levels 7 and 10 give 17 / 2.0 = 8.5, ceil 9, so the prefix
            // is "9% - ". Dividing by 2.0 keeps the half until rounding.
            int successRatio = (int) (Math.ceil((mCodemon1.getLevel() + mCodemon2.getLevel()) / 2.0));
            extraString = successRatio + "%" + " - ";
        }

        TextView summonBasicText = (TextView) findViewById(R.id.summonWithBasicSummonExtraText);
        TextView summonSpecialText = (TextView) findViewById(R.id.summonWithSpecialSummonExtraText);
        LoggedInUser user = ApiFactory.getInstance().getLoggedInUser();
        NumberFormat nf = NumberFormat.getInstance();
        // An owned summon item replaces the price with the remaining count and removes the
        // currency icon.
        if (user.hasSummonItem()) {
            String text = extraString + user.getNumBasicSummon();
            summonBasicText.setText(text);
            summonBasicText.setCompoundDrawables(null, null, null, null);
        }
        else {
            summonBasicText.setText(extraString + nf.format(SummonType.Basic.getPrice()));
            Drawable creditsDrawable = getContext().getResources().getDrawable(R.drawable.credits);
            // setCompoundDrawables draws using the drawable's current bounds, so they are set to
            // the intrinsic size first; with the default empty bounds the icon would not show.
            creditsDrawable.setBounds(0, 0, creditsDrawable.getIntrinsicWidth(),
                    creditsDrawable.getIntrinsicHeight());
            summonBasicText.setCompoundDrawables(null, null, creditsDrawable, null);

        }

        if (user.hasSummonSpecialItem()) {
            // The special summon always shows 100%, whatever pair is selected.
            summonSpecialText.setText("100%" + " - " + user.getNumSpecialSummon());
            summonSpecialText.setCompoundDrawables(null, null, null, null);
        }
        else {
            summonSpecialText.setText("100%" + " - "
                    + nf.format(SummonType.Special.getPrice()));
            Drawable codebucksDrawable = getContext().getResources().getDrawable(R.drawable.codebucks);
            codebucksDrawable.setBounds(0, 0, codebucksDrawable.getIntrinsicWidth(),
                    codebucksDrawable.getIntrinsicHeight());
            summonSpecialText.setCompoundDrawables(null, null, codebucksDrawable, null);
        }
    }

    public final Context getContext() {
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        findViewById(R.id.summonWithBasicSummon).setOnClickListener(this);
        findViewById(R.id.summonWithSpecialSummon).setOnClickListener(this);
    }
}
