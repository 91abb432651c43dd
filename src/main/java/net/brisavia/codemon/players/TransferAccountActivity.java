/*
 * Lets the player pick another user and transfer the account to them. The fragment fills a
 * ServerListHandler from a FriendsSearchAdapter filtered by the typed text. Tapping a user opens a
 * confirmation dialog, and OK checks the codebucks balance before ApiFactory.transferAccount is
 * called with this fragment as the listener. onError covers both the list and the transfer: it
 * passes the message to the list handler and closes the progress dialog if one is showing.
 */
package net.brisavia.codemon.players;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.base.CodemonBaseActivity;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.game.BasicUserInfo;
import net.brisavia.codemon.players.friends.adapters.FriendsSearchAdapter;
import net.brisavia.codemon.provider.CodeMons;
import net.brisavia.codemon.shops.dialogs.BuyCodebucksDialog;
import net.brisavia.codemon.ui.NetworkedAdapterListener;
import net.brisavia.codemon.ui.ServerListHandler;
import net.brisavia.codemon.ui.dialogs.MyProgressDialog;
import net.brisavia.codemon.ui.dialogs.TextWithOkCancelDialog;

public class TransferAccountActivity extends CodemonBaseActivity {

	@Override
	protected Fragment createMainFragment() {
		return new UserTransferSelectionFragment();
	}

	public static class UserTransferSelectionFragment
			extends
				CodemonBaseFragment implements AdapterView.OnItemClickListener, NetworkedAdapterListener, GenericListener<Void> {
		private ServerListHandler mListHandler;
		private FriendsSearchAdapter mAdapter;
		private MyProgressDialog mDialog;

		@Override
		protected int getLayoutResId() {
			return R.layout.user_list_fragment;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			mListHandler = (ServerListHandler) findViewById(R.id.userListView);
			mAdapter = new FriendsSearchAdapter(getContext(), this);
			mListHandler.setAdapter(mAdapter);
			mListHandler.setOnItemClickListener(this);
			// Reports a completed load of zero items before any search, so the list starts as if
			// an empty load had finished.
			mListHandler.onNetworkOperationCompleted(0);
			findViewById(R.id.userListSearch).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.userListSearch) {
				// The keyboard is hidden first, and the handler is put into its reload state
				// before the adapter receives the new filter text.
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
				        Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				EditText text = (EditText) findViewById(R.id.userListFilter);
				String searchParam = text.getText().toString();
				mListHandler.onReload();
				mAdapter.setFilter(searchParam);
			} else {
				super.onClick(v);
			}

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Captured as final so that the dialog's OK callback acts on the user that was tapped.
			final BasicUserInfo selectedItem = mAdapter.getItem(position);
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
			        Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

			// The dialog body has its [player] placeholder replaced by the chosen username, and
			// only OK continues the transfer.
			new TextWithOkCancelDialog(getCodemonActivity(), new TextWithOkCancelDialog.OnOkClickListener() {

				@Override
				public void onOkClick() {
					validateCodebucksForTransfer(selectedItem);
				}

				@Override
				public void onCancelClick() {
				}
			}).setTitle(R.string.transfer_account_question).setMessage(
			        getString(R.string.transfer_account_question_body).replace("[player]",
			                selectedItem.getUsername())).show(this);
		}

		protected void validateCodebucksForTransfer(final BasicUserInfo selectedItem) {
			// A transfer needs at least 20 codebucks: a balance of 19 opens the purchase dialog
			// for 20, while a balance of 20 proceeds.
			if (ApiFactory.getInstance().getLoggedInUser().getCodebucks() < 20) {
				new BuyCodebucksDialog(getCodemonActivity(), 20).show(this);
			} else {
				proceedToTransfer(selectedItem);
			}
		}

		public void proceedToTransfer(final BasicUserInfo selectedItem) {
			mDialog = new MyProgressDialog(getCodemonActivity(), R.string.transfering);
			mDialog.show(this);
			// The chosen user's id is sent as a decimal string, and the result comes back to this
			// fragment.
			ApiFactory.getInstance().transferAccount(String.valueOf(selectedItem.getId()), this);
		}

		@Override
		public void onNetworkOperationCompleted(int size) {
			mListHandler.onNetworkOperationCompleted(size);
		}

		@Override
		public void onError(String message) {
			mListHandler.onError(message);
			// mDialog stays null until a transfer starts, hence the check; a list error on its own
			// has no dialog to close.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}

		@Override
		public void onOperationCompleted(Void result) {
			// On success the progress dialog closes, every local codemon row is deleted and the
			// activity finishes, in that order.
			try {
				mDialog.dismiss();
				ContentResolver cr = getContext().getContentResolver();
				cr.delete(CodeMons.CONTENT_URI, null, null);
				getCodemonActivity().finish();
			} catch (Exception e) {

			}
		}

	}
}
