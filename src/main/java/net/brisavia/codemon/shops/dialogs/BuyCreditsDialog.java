/*
 * Shows a "not enough credits" dialog with the number of credits still needed, and lets the player
 * open the credits shop or close it. It uses the same layout as the codebucks dialog but keeps the
 * layout's own title and OK label and adds no icon.
 */
package net.brisavia.codemon.shops.dialogs;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.text.NumberFormat;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.shops.CreditsShopActivity;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.dialogs.MyOverlayDialog;

public class BuyCreditsDialog extends MyOverlayDialog implements View.OnClickListener {

    public BuyCreditsDialog(CodemonBaseBaseActivity activity, int totalCredits) {
        super(activity);

        setContentView(R.layout.dialog_buy_credits);
        findViewById(R.id.dialog_ok).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);

        NumberFormat nf = NumberFormat.getInstance();

        int credits = ApiFactory.getInstance().getLoggedInUser().getCredits();

        TextView need = (TextView) findViewById(R.id.creditsRequired);
        // The shortfall is totalCredits minus the user's current credits, locale-formatted. For
        // example, 300 needed with 120 owned shows "180".
        need.setText(activity.getString(R.string.credits_need) + " " + nf.format(totalCredits - credits));
    }

    @Override
    public void onClick(View v) {
        SoundManager.playSound(GameEvent.Select);
        if (v.getId() == R.id.dialog_ok) {
            GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
            tracker.trackEvent("Buy Credits", "Buy credits dialog", "", 1);
            // The tracking event is sent before the credits shop starts, and the dialog is closed
            // afterwards.
            startActivity(new Intent(getContext(), CreditsShopActivity.class));
            dismiss();
        } else if (v.getId() == R.id.dialog_cancel) {
            dismiss();
        }
    }
}
