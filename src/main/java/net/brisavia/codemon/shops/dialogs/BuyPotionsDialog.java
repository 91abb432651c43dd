/*
 * Buys a chosen amount of one potion type. The amount comes from a spinner, the total price is
 * checked against the logged-in user's credits, and then the code either asks the activity to sell
 * more credits or sends a server purchase while a progress dialog is shown. The listener given to
 * show() is handed on to that progress dialog.
 */
package net.brisavia.codemon.shops.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.api.ShopApi;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.game.PotionType;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.MyOverlayDismissListener;
import net.brisavia.codemon.ui.dialogs.MyOverlayDialog;
import net.brisavia.codemon.ui.dialogs.MyProgressDialog;

public class BuyPotionsDialog extends MyOverlayDialog implements View.OnClickListener {
    private PotionType mType;
    private CodemonBaseBaseActivity mActivity;
    /**
     * This is set only in show(listener) and is passed to the progress dialog, so the caller's
     * dismiss listener belongs to the progress overlay. It stays null if this overload was never
     * used.
     */
    private MyOverlayDismissListener mCompletionListener;

    public BuyPotionsDialog(CodemonBaseBaseActivity activity, PotionType type) {
        super(activity);
        mActivity = activity;
        mType = type;
        setContentView(R.layout.dialog_buy_amount);

        ImageView potion = (ImageView) findViewById(R.id.potionImage);
        potion.setImageResource(type.getImageResId());

        findViewById(R.id.dialog_ok).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);

    }

    @Override
    public void show(MyOverlayDismissListener completionListener) {
        super.show(completionListener);
        mCompletionListener = completionListener;
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than cancel is treated as the OK button.
        if (v.getId() == R.id.dialog_cancel) {
            SoundManager.playSound(GameEvent.Select);
            dismiss();
        } else {
            // Find selected amount

            dismiss();
            // The spinner is read after dismiss(). Its selected entry must be a numeric string, or
            // parseInt throws NumberFormatException.
            Spinner s = (Spinner) findViewById(R.id.spinner_amount);
            String value = (String) s.getSelectedItem();
            int amount = Integer.parseInt(value);

            purchaseItem(amount);
        }
    }

    private void purchaseItem(int amount) {
        // Check if player has enough credits
        LoggedInUser user = ApiFactory.getInstance().getLoggedInUser();
        // The total cost is the unit price times the amount. For example, a price of 50 and an
        // amount of 3 gives 150; with 100 credits, askToBuyCredits(150) is called.
        if (mType.getPrice() * amount > user.getCredits()) {
            mActivity.askToBuyCredits(mType.getPrice() * amount);
        } else {
            // Start progress dialog
            final MyProgressDialog myProgress = new MyProgressDialog(mActivity, mActivity.getString(R.string.buying_item) + amount + " " + mActivity.getString(mType.getStringResId()));
            myProgress.show(mCompletionListener);
            // Start purchase thread
            ApiFactory.getInstance().purchasePotion(mType.toString(), amount, new ShopApi.PotionShopListener() {
                @Override
                public void onError(String message) {
                    Toast.makeText(BuyPotionsDialog.this.getContext(), message, Toast.LENGTH_LONG).show();
                    myProgress.dismiss();
                }

                @Override
                public void onPurchaseCompleted() {
                    // On success only the buy sound plays and the progress dialog closes; no local
                    // credit balance is changed here.
                    SoundManager.playSound(GameEvent.Buy);
                    myProgress.dismiss();
                }
            });
        }
    }

}
