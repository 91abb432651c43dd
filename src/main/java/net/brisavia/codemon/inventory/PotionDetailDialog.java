/*
 * Overlay showing one potion type's name, description, image and owned count, all read when the
 * dialog is built. Tapping the overlay dismisses it. The market button opens a BuyPotionsDialog
 * for the same type, shown with the listener this dialog was given, and then closes this one.
 */
package net.brisavia.codemon.inventory;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.dao.PotionsDao;
import net.brisavia.codemon.game.PotionType;
import net.brisavia.codemon.shops.dialogs.BuyPotionsDialog;
import net.brisavia.codemon.ui.MyOverlayDismissListener;
import net.brisavia.codemon.ui.dialogs.MyOverlayDialog;

public class PotionDetailDialog extends MyOverlayDialog implements View.OnClickListener {

	private CodemonBaseBaseActivity mActivity;
	private PotionType mType;
	private MyOverlayDismissListener mDismissListener;

	public PotionDetailDialog(CodemonBaseBaseActivity a, PotionType type) {
		super(a);
		this.mActivity = a;
		this.mType = type;
		
		setContentView(R.layout.popup_potion_detail);
		
		TextView name = (TextView) findViewById(R.id.potionName);
		name.setText(type.getStringResId());

		TextView details = (TextView) findViewById(R.id.potionDetail);
		details.setText(type.getStringDescResId());
		
		TextView owned = (TextView) findViewById(R.id.owned);
		int numPotions = PotionsDao.getNumPotions(a, type);
		// The owned string is a format pattern filled with the count from PotionsDao.
		owned.setText(String.format(a.getString(R.string.owned), numPotions)); 

		ImageView image = (ImageView) findViewById(R.id.potionImage);
		image.setImageResource(type.getImageResId());
		
		findViewById(R.id.buttonGoToMarket).setOnClickListener(this);
		
	}
	
	@Override
	protected void onViewClicked() {
		dismiss();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		dismiss();
		return true;
	}
	
	@Override
	public void show(MyOverlayDismissListener listener) {
		super.show(listener);
		// Kept so onClick can hand the same listener to the purchase dialog.
		mDismissListener = listener;
	}

	public void onClick(View v) {
		BuyPotionsDialog dialog = new BuyPotionsDialog(mActivity, mType);
		// The purchase dialog is shown before this one is dismissed.
		dialog.show(mDismissListener);
		
		dismiss();
	}

}
