/*
 * Reuses the price-entry dialog layout as a username prompt: the constructor retitles it, switches
 * the field to plain text and hides the taxes row. show keeps the listener for the OK button and
 * also passes it to the base dialog. A name is delivered only after it passes the length check.
 */
package net.brisavia.codemon.players;

import android.text.InputType;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.MyOverlayDismissListener;
import net.brisavia.codemon.ui.dialogs.MyOverlayDialog;

public class UsernameDialog extends MyOverlayDialog implements
		View.OnClickListener {

	private UsernameDialogListener mListener;

	public UsernameDialog(CodemonBaseBaseActivity activity) {
		super(activity);
		setContentView(R.layout.set_price_dialog);

		TextView title = (TextView) findViewById(R.id.dialog_title);
		title.setText(R.string.change_username);

		TextView priceInput = (TextView) findViewById(R.id.itemPrice);

		priceInput.setInputType(InputType.TYPE_CLASS_TEXT);

		findViewById(R.id.itemTaxes).setVisibility(View.GONE);

		findViewById(R.id.dialog_ok).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
	}

	/**
	 * Must be used instead of the base show so that mListener is set before OK can be pressed.
	 */
	public void show(UsernameDialogListener listener) {
		mListener = listener;
		super.show(listener);
	}

	@Override
	public void onClick(View v) {
		SoundManager.playSound(GameEvent.Select);
		switch (v.getId()) {
			case R.id.dialog_ok:
				try {
					TextView tv = (TextView) findViewById(R.id.itemPrice);
					String name = tv.getText().toString();
					// Accepts 2 to 20 characters inclusive: "a" is rejected as too short and 21
					// characters as too long, and in both cases the dialog stays open.
					if (name.length() < 2) {
						Toast.makeText(getContext(), getContext().getString(R.string.username_length_minimun), Toast.LENGTH_SHORT).show();
					} else if (name.length() > 20) {
						Toast.makeText(getContext(), getContext().getString(R.string.username_length_maximum), Toast.LENGTH_SHORT).show();
					} else {
						// The dialog is dismissed before the callback runs; any exception on this
						// path only dismisses the dialog.
						dismiss();
						mListener.onUsernameSet(name);
					}
				} catch (Exception e) {
					dismiss();
				}

				break;
			case R.id.dialog_cancel:
				dismiss();
				break;
		}
	}


	public interface UsernameDialogListener extends MyOverlayDismissListener {
		public void onUsernameSet(String username);
	}

}
