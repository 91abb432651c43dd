/*
 * Confirms the purchase of one slot type. The message shows the locale-formatted price with a
 * codebucks icon, and OK asks the logged-in user to buy the slot. The dialog is its own OK
 * listener and also the UserUpdateListener for the server result; it closes the progress dialog
 * and reports to the CreditsListener on success or when more codebucks are needed.
 */
package net.brisavia.codemon.shops.dialogs;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.api.RemoteLoggedInUserInfo;
import net.brisavia.codemon.api.UserApi;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.game.SlotType;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.dialogs.MyProgressDialog;
import net.brisavia.codemon.ui.dialogs.TextWithOkCancelDialog;

public class BuySlotsDialog extends TextWithOkCancelDialog implements TextWithOkCancelDialog.OnOkClickListener, UserApi.UserUpdateListener {
    private CreditsListener mCreditsListener;
    private CodemonBaseBaseActivity mActivity;
    private SlotType mSlotType;
    /**
     * This is created only when a purchase starts, so both callbacks check it for null and for
     * isShowing before dismissing it.
     */
    private MyProgressDialog myProgress;

    public BuySlotsDialog(CodemonBaseBaseActivity activity, SlotType slotType, CreditsListener creditsListener) {
        super(activity, null);

        mSlotType = slotType;
        mCreditsListener = creditsListener;
        mActivity = activity;
        setTitle(slotType.getTitleId());

        NumberFormat nf = NumberFormat.getInstance();
        String priceText = nf.format(slotType.getPrice());
        int textId = slotType.getTextId();

        // The resource text must take the price as a format argument; " {c}" is appended to it as
        // a placeholder. For example, a price of 1000 becomes "1,000 {c}".
        String text = String.format(getContext().getString(textId), priceText + " {c}");
        SpannableString textWithImages = new SpannableString(text);

        // The span covers the three characters of the first "{c}" and draws the codebucks image in
        // their place. The placeholder is there only if the resource string uses the format
        // argument.
        int initialPos = text.indexOf("{c}");
        textWithImages.setSpan(new ImageSpan(getContext(), R.drawable.codebucks), initialPos, initialPos + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Update text
        TextView message = (TextView) findViewById(R.id.dialog_text);
        message.setText(textWithImages);

        // This registers the dialog as its own OK listener, and onClick below also calls onOkClick
        // directly for the OK button.
        setOnOnClickListener(this);

        ((TextView)findViewById(R.id.dialog_ok)).setText(R.string.buy);
    }

    @Override
    public void onClick(View v) {
        SoundManager.playSound(GameEvent.Select);
        // Ids other than ok and cancel only play the sound.
        switch (v.getId()) {
            case R.id.dialog_ok:
                onOkClick();
                break;
            case R.id.dialog_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onOkClick() {
        // Check if the player has enough credits and purchase if so
        LoggedInUser user = ApiFactory.getInstance().getLoggedInUser();
        // buySlot gets this dialog as its update listener. When it returns true, the result
        // arrives later through onError or onUserUpdated.
        if (user.buySlot(mSlotType, this)) {
            // Purchase underway, show notification
            myProgress = new MyProgressDialog(mActivity, R.string.buy_slot_progress);
            // The progress dialog is shown over the activity while this dialog stays open until a
            // callback arrives.
            myProgress.show(mActivity);
            // Listener called when done
        } else {
            // When buySlot returns false, the dialog closes and the listener receives the full
            // slot price, not a shortfall.
            dismiss();
            // If not tell the listener
            mCreditsListener.onMoreCodebucksNeeded(mSlotType.getPrice());
        }
    }

    @Override
    public void onCancelClick() {
    }

    /** UPDATE CALLBACKS */
    @Override
    public void onError(String message) {
        // On failure the message is shown, the progress dialog and this dialog are closed, and the
        // CreditsListener is not notified.
        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
        if (myProgress != null && myProgress.isShowing()) {
            myProgress.dismiss();
        }
        dismiss();
    }

    @Override
    public void onUserUpdated(RemoteLoggedInUserInfo user) {
        if (myProgress != null && myProgress.isShowing()) {
            myProgress.dismiss();
        }
        SoundManager.playSound(GameEvent.Buy);
        // The dialog is dismissed before the listener receives the updated user info and the slot
        // type.
        dismiss();
        mCreditsListener.onPurchaseCompleted(user, mSlotType);
    }

    public interface CreditsListener {
        /**
         * Called when the player should buy more codebucks.
         */
        public void onMoreCodebucksNeeded(int arg);

        /**
         * Called when the purchase has been completed.
         */
        public void onPurchaseCompleted(RemoteLoggedInUserInfo user, SlotType slotType);

    }

}
