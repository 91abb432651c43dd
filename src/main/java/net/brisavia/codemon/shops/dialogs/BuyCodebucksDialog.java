/*
 * Shows a "not enough codebucks" dialog. The constructor works out how many more codebucks the
 * player needs from the required total and the logged-in user's balance, and sets that amount, the
 * icon and all the labels. onClick then either opens the codebucks shop or just closes the dialog.
 */
package net.brisavia.codemon.shops.dialogs;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.text.NumberFormat;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.shops.CodebucksShopActivity;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.dialogs.MyOverlayDialog;

public class BuyCodebucksDialog extends MyOverlayDialog implements View.OnClickListener {

    public BuyCodebucksDialog(CodemonBaseBaseActivity activity, int totalCodebucks) {
        super(activity);

        setContentView(R.layout.dialog_buy_credits);
        findViewById(R.id.dialog_ok).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);

        NumberFormat nf = NumberFormat.getInstance();

        int codebucks = ApiFactory.getInstance().getLoggedInUser().getCodebucks();

        TextView need = (TextView) findViewById(R.id.creditsRequired);
        Drawable creditsDrawable = getContext().getResources().getDrawable(R.drawable.codebucks);
        // setCompoundDrawables draws each drawable at its bounds, so the icon needs its intrinsic
        // size set here or it would not appear.
        creditsDrawable.setBounds(0, 0, creditsDrawable.getIntrinsicWidth(), creditsDrawable.getIntrinsicHeight());
        need.setCompoundDrawables(null, null, creditsDrawable, null);
        // The shortfall is the required total minus the current balance, formatted with the
        // locale's grouping. For example, a total of 1500 and a balance of 400 shows "1,100" after
        // the credits_need text.
        need.setText(activity.getString(R.string.credits_need) + " " + nf.format(totalCodebucks - codebucks));

        ((TextView) findViewById(R.id.dialog_ok)).setText(R.string.get_more_codebucks);

        ((TextView) findViewById(R.id.dialog_title)).setText(R.string.not_enough_codebucks);
    }

    @Override
    public void onClick(View v) {
        // The select sound plays for every click before the button is checked.
        SoundManager.playSound(GameEvent.Select);
        if (v.getId() == R.id.dialog_ok) {
            GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
            tracker.trackEvent("Buy Codebucks", "Buy codebucks dialog", "", 1);
            // The analytics event is recorded, then the shop opens, then the dialog closes.
            startActivity(new Intent(getContext(), CodebucksShopActivity.class));
            dismiss();
        } else if (v.getId() == R.id.dialog_cancel) {
            dismiss();
        }
    }
}
