/*
 * Buying flow for listings in another player's shop, shown through an adapter that the subclass
 * provides. A tap compares the logged-in user's credits with the listing price: too few opens a
 * credits purchase dialog for that price, and enough leads through a confirmation dialog to the
 * purchase call with a progress dialog. On success this fragment dismisses the progress, asks the
 * host activity to update its sell and own values, reloads the adapter and plays the buy sound.
 */
package net.brisavia.codemon.inventory;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.game.shop.OtherShopInventoryListing;
import net.brisavia.codemon.inventory.adapters.MarketInventoryItemsAdapter;
import net.brisavia.codemon.shops.dialogs.BuyCreditsDialog;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.dialogs.MyProgressDialog;
import net.brisavia.codemon.ui.dialogs.TextWithOkCancelDialog;

public abstract class ShopBuyingFragment extends CodemonBaseFragment implements
		AdapterView.OnItemClickListener, GenericListener<Void> {
	private MyProgressDialog mProgressDialog;

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SoundManager.playSound(GameEvent.Select);
		
		final OtherShopInventoryListing s = (OtherShopInventoryListing) getAdapter()
				.getItem(position);

		LoggedInUser user = ApiFactory.getInstance().getLoggedInUser();

		// Equal credits are enough: with 100 credits, a price of 100 goes to confirmation and a
		// price of 101 to the credits dialog.
		if (user.getCredits() < s.getPrice()) {
			BuyCreditsDialog d = new BuyCreditsDialog(getCodemonActivity(),
					s.getPrice());
			d.show(this);
		} else {
			askForBuyingConfirmation(s);
		}
	}

	private void askForBuyingConfirmation(final OtherShopInventoryListing item) {
		TextWithOkCancelDialog dialog = new TextWithOkCancelDialog(
				getCodemonActivity(), new TextWithOkCancelDialog.OnOkClickListener() {

					@Override
					public void onOkClick() {
						// Show progress
						mProgressDialog = new MyProgressDialog(getCodemonActivity(),
								R.string.shop_buy_progress);
						mProgressDialog.show(ShopBuyingFragment.this);

						item.purchase(ShopBuyingFragment.this);
					}

					@Override
					public void onCancelClick() {
					}
				});
		dialog.show(this);
	}

	@Override
	public void onOperationCompleted(Void result) {
		mProgressDialog.dismiss();
		((SellingItemsListener) getActivity()).updateSellAndOwnValues();
		getAdapter().reload();
		SoundManager.playSound(GameEvent.Buy);
	}

	@Override
	public void onError(String message) {
		// A toast appears only while a purchase progress dialog is showing; other errors reaching
		// this listener pass without a message.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
		}
	}

	protected abstract MarketInventoryItemsAdapter<OtherShopInventoryListing> getAdapter();
}
