/*
 * Overlay that asks the seller for a price and passes a valid one to
 * SetPriceDialogListener.onPriceSet. OK checks the typed text: empty or below MIN_PRICE shows the
 * too-cheap toast, while above MAX_PRICE or unparsable shows the too-expensive toast with the
 * locale-formatted limit, and the dialog stays open in each case. A valid price hides the keyboard
 * and dismisses the dialog, and only then calls the listener. Cancel hides the keyboard and
 * dismisses without calling it.
 */
package net.brisavia.codemon.inventory;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.MyOverlayDismissListener;
import net.brisavia.codemon.ui.dialogs.MyOverlayDialog;

public class SetPriceDialog extends MyOverlayDialog implements
		View.OnClickListener {

	/**
	 * Inclusive bounds: 10 and 1000000 are accepted, while 9 and 1000001 are rejected.
	 */
	private static final int MIN_PRICE = 10;
	private static final int MAX_PRICE = 1000000;
	
	private InputMethodManager mInputMethodManager;
	
	private SetPriceDialogListener mListener;
	
	public SetPriceDialog(CodemonBaseBaseActivity a) {
		super(a);
		
		mInputMethodManager = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Dialog content
		setContentView(R.layout.set_price_dialog);
		
		findViewById(R.id.dialog_ok).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
	}
	
	/**
	 * The listener serves as both the price callback and the dismiss listener passed to the base
	 * dialog.
	 */
	public void show(SetPriceDialogListener listener) {
		mListener = listener;	
		super.show(listener);
	}

	public void onClick(View v) {
		SoundManager.playSound(GameEvent.Select);
		switch(v.getId()) {
			case R.id.dialog_ok:
				try {
					TextView tv = (TextView) findViewById(R.id.itemPrice);
					if (tv.getText() == null || tv.getText().length() == 0) {
						Toast.makeText(getContext(), getContext().getString(R.string.too_cheap), Toast.LENGTH_SHORT).show();
					} else {
						int price = Integer.parseInt(tv.getText().toString());
						if (price > MAX_PRICE) {
							String format = getContext().getString(R.string.too_expensive);
							NumberFormat nf = NumberFormat.getInstance();
							// For example, the limit renders as 1,000,000 in an English locale.
							String toast = String.format(format, nf.format(MAX_PRICE));
							Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();							
						} else if (price < MIN_PRICE) {
							Toast.makeText(getContext(), getContext().getString(R.string.too_cheap), Toast.LENGTH_SHORT).show();
						} else {
							mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
							dismiss();
							mListener.onPriceSet(price);
						}
					}
				} catch (Exception e) {
					// Input too large for an int
					String toast = String.format(getContext().getString(R.string.too_expensive),
							NumberFormat.getInstance().format(MAX_PRICE));
					// Any exception from parsing ends here, for example input of 3000000000, which
					// is beyond int range.
					Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.dialog_cancel:
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				dismiss();
				break;
		}
	}
	
	public static interface SetPriceDialogListener extends MyOverlayDismissListener {
		void onPriceSet(int price);
	}
}
