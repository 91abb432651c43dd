/*
 * Drives the player's own shop listings: a list of slots backed by a SellingAdapter that a
 * subclass supplies. Tapping an empty slot starts a sale, tapping a sold slot finalizes it, and
 * tapping an active listing offers to cancel it. Starting a sale opens the subclass's listing
 * activity for a result, or a slot-purchase dialog when no slot is free; the chosen item waits in
 * mItem until the price dialog calls onPriceSet. Each server call shows mProgressDialog, and this
 * fragment is the listener that dismisses it. onOperationCompleted reloads local data and asks the
 * host activity, cast to SellingItemsListener, to refresh its values, while onError shows the
 * message and calls refreshShop.
 */
package net.brisavia.codemon.inventory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Toast;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.api.RemoteLoggedInUserInfo;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.game.SlotType;
import net.brisavia.codemon.game.shop.MyShopListingItem;
import net.brisavia.codemon.game.shop.SellableGameItem;
import net.brisavia.codemon.shops.dialogs.BuyCodebucksDialog;
import net.brisavia.codemon.shops.dialogs.BuySlotsDialog;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.ServerListHandler;
import net.brisavia.codemon.ui.dialogs.MyProgressDialog;
import net.brisavia.codemon.ui.dialogs.TextWithOkCancelDialog;

/**
 * Item is the sellable type a subclass lets the player pick; the fragment serves as its own
 * listener for item clicks, the price dialog, slot purchases and server results.
 */
public abstract class MyShopBaseFragment<Item extends SellableGameItem> extends CodemonBaseFragment
		implements AdapterView.OnItemClickListener, SetPriceDialog.SetPriceDialogListener,
		BuySlotsDialog.CreditsListener, GenericListener<Void> {
	/**
	 * Request code for the listing activity, matched in onActivityResult.
	 */
	protected static final int SELECT_ITEM = 1;

	protected SellingAdapter mAdapter;
	protected ServerListHandler mList;
	/**
	 * Replaced each time an operation starts; the shared result callbacks dismiss whichever dialog
	 * it currently holds.
	 */
	protected MyProgressDialog mProgressDialog;
	/**
	 * Item returned by the listing activity, held between onActivityResult and onPriceSet.
	 */
	private Item mItem;

	@Override
	protected int getLayoutResId() {
		return R.layout.list;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);

		// loadSellingItems sets the adapter on mList, so the view must be looked up before that
		// call.
		mList = (ServerListHandler) findViewById(R.id.list);

		// Sets up the adapter and fills it from local data
		loadSellingItems();

		mList.setOnItemClickListener(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflate the options menu from XML
		inflater.inflate(R.menu.refresh, menu);

		// Restores the refresh animation when the menu is rebuilt while a refresh is still
		// running.
		if (isRefreshing()) {
			startRefreshingAnimation(menu);
		}
	}

	/**
	 * Manage option menu items on item selected.
	 * 
	 * @param item
	 *            The selected menu item
	 * @return true if the refresh item was matched, the superclass result otherwise.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SoundManager.playSound(GameEvent.Select);
		boolean ret = false;

		if (item.getItemId() == R.id.menu_refresh_list) {
			refresh();
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SoundManager.playSound(GameEvent.Select);
		// A null row stands for an empty slot, as the first branch treats it.
		MyShopListingItem item = getItem(position);

		if (item == null) { // Empty
			startSellingFlow();
		} else if (item.isSold()) {
			// A sold listing still needs completeSale to be collected; the progress dialog is
			// shown first so that onOperationCompleted or onError has one to dismiss.
			mProgressDialog = new MyProgressDialog(getCodemonActivity(),
					R.string.shop_finalizing_sale);
			mProgressDialog.show(this);
			item.completeSale(getContext(), this);
		} else {
			askForCancelListing(item);
		}
	}

	protected void startSellingFlow() {
		// With a free slot the listing screen is opened for a result; otherwise a slot-purchase
		// dialog is shown with this fragment as its CreditsListener.
		if (mAdapter.hasSlots()) {
			Intent i = new Intent(getContext(), getListingActivityClass());
			// The same action key and value that PotionsFragment and SpellsInventoryFragment check
			// before returning the picked item as a result.
			i.putExtra("params.inventory.action", "action.select");
			startActivityForResult(i, SELECT_ITEM);
		} else {
			BuySlotsDialog dialog = new BuySlotsDialog(getCodemonActivity(),
					getSlotType(), this);
			dialog.show(this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick ends here, so mItem keeps its previous value.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == SELECT_ITEM) {
			// The subclass rebuilds the item from the returned extras; it must stay in mItem until
			// the price dialog calls onPriceSet.
			mItem = getItem(data.getExtras());
			SetPriceDialog dialog = new SetPriceDialog(getCodemonActivity());
			dialog.show(MyShopBaseFragment.this);
		}
	}

	@Override
	public void onPriceSet(int price) {
		// The String result is dropped and routed into the Void completion path, so listing shares
		// the same dismissal, reload and host update as sales and cancellations.
		mItem.putOnSale(getContext(), price, new GenericListener<String>() {
			@Override
			public void onError(String message) {
				MyShopBaseFragment.this.onError(message);
			}

			@Override
			public void onOperationCompleted(String result) {
				MyShopBaseFragment.this.onOperationCompleted(null);
			}
		});
		mProgressDialog = new MyProgressDialog(getCodemonActivity(),
				R.string.shop_add_item);
		mProgressDialog.show(this);
	}

	private void askForCancelListing(final MyShopListingItem item) {
		TextWithOkCancelDialog dialog = new TextWithOkCancelDialog(getCodemonActivity(),
				R.string.shop_cancel_listing_title, R.string.shop_cancel_listing, R.string.yes, R.string.no,
				new TextWithOkCancelDialog.OnOkClickListener() {

					@Override
					public void onOkClick() {
						// Show progress
						mProgressDialog = new MyProgressDialog(getCodemonActivity(),
								R.string.shop_canceling_progress);
						mProgressDialog.show(MyShopBaseFragment.this);

						// The cancel result comes back through this fragment's
						// onOperationCompleted or onError.
						item.cancelSale(getContext(), MyShopBaseFragment.this);
					}

					@Override
					public void onCancelClick() {}
				});
		dialog.show(this);
	}

	@Override
	public void onError(String message) {
		// Failure path for the server calls here: drop the progress, show the message, then let
		// the subclass resync through refreshShop.
		mProgressDialog.dismiss();
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
		refreshShop();
	}

	protected MyShopListingItem getItem(int i) {
		// Adapter rows are cast to MyShopListingItem; a null row is an empty slot.
		return (MyShopListingItem) mAdapter.getItem(i);
	}

	public void updateList() {
		mAdapter.reloadFromLocal();
	}

	/**
	 * Builds a fresh adapter each time, fills it from local data, then reports the row count to
	 * the list handler so it shows the load as finished.
	 */
	protected void loadSellingItems() {
		mAdapter = createAdapter();
		mList.setAdapter(mAdapter);
		
		mAdapter.reloadFromLocal();
		
		displayRefreshing(false);
		mList.onNetworkOperationCompleted(mAdapter.getCount());
	}

	@Override
	public void onMoreCodebucksNeeded(int totalCredits) {
		BuyCodebucksDialog dialog = new BuyCodebucksDialog(getCodemonActivity(),
				totalCredits);
		dialog.show(this);
	}

	/**
	 * Runs when an overlay shown by this fragment closes: reloads local listings and asks the host
	 * activity to update its sell and own values.
	 */
	@Override
	public void onDismissed() {
		updateList();

		((SellingItemsListener) getActivity()).updateSellAndOwnValues();
	}

	@Override
	public void onPurchaseCompleted(RemoteLoggedInUserInfo user,
			SlotType slotType) {
	}

	@Override
	public void onOperationCompleted(Void result) {
		mProgressDialog.dismiss();
		updateList();

		// The fragment may already be detached when the server answers, so the activity is checked
		// before the SellingItemsListener cast.
		Activity a = getActivity();
		if (a != null) {
			((SellingItemsListener) a).updateSellAndOwnValues();
		}
		SoundManager.playSound(GameEvent.Sell);
	}

	protected abstract SellingAdapter createAdapter();
	protected abstract void refreshShop();
	protected abstract void refresh();
	protected abstract Item getItem(Bundle extras);
	protected abstract Class<? extends Activity> getListingActivityClass();
	protected abstract SlotType getSlotType();

	/**
	 * Rows are MyShopListingItem, or null for an empty slot; reloadFromLocal refills from local
	 * data, and hasSlots decides whether a new listing can start.
	 */
	public static interface SellingAdapter extends ListAdapter {
		void reloadFromLocal();
		boolean hasSlots();
	}

}
