/*
 * Lets the user pick Facebook friends to add and invite, in a filterable list. The adapter's
 * selection count turns the action button on and off. When the button is pressed, any usernames to
 * add are first sent to the server and stored locally through FriendsDao. Only after that does the
 * Facebook requests dialog open for the ids to invite. The activity finishes after that dialog
 * returns a result, or at once when there is no one to invite.
 */
package net.brisavia.codemon.players.friends;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.util.List;

import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.base.CodemonBaseActivity;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.dao.FriendsDao;
import net.brisavia.codemon.game.BasicUserInfo;
import net.brisavia.codemon.players.friends.adapters.FacebookFriendsAdapter;
import net.brisavia.codemon.ui.NetworkedAdapterListener;
import net.brisavia.codemon.ui.ServerListHandler;
import net.brisavia.codemon.ui.dialogs.MyProgressDialog;

public class FacebookInviteActivity extends CodemonBaseActivity {
	@Override
	protected Fragment createMainFragment() {
		return CodemonFacebookInviteFragment.newInstance();
	}

	public static class CodemonFacebookInviteFragment extends CodemonBaseFragment implements TextWatcher, NetworkedAdapterListener {

		private FacebookFriendsAdapter mAdapter;
		private ServerListHandler mListView;
		/**
		 * The filter text is kept so that recreateAdapter can apply it to a freshly built adapter.
		 */
		private String mFilter = "";

		@Override
		protected int getLayoutResId() {
			return R.layout.user_list_fragment;
		}

		public static Fragment newInstance() {
			return new CodemonFacebookInviteFragment();
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			mListView = (ServerListHandler)findViewById(R.id.userListView);
			// The adapter must exist before the text listener is attached, because
			// afterTextChanged calls mAdapter.
			recreateAdapter();

			EditText text = (EditText)findViewById(R.id.userListFilter);
			text.addTextChangedListener(this);
			// The search button is hidden because filtering happens on every text change.
			view.findViewById(R.id.userListSearch).setVisibility(View.GONE);
			findViewById(R.id.userListSearch).setOnClickListener(this);
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
			Button addAndInviteButton = (Button)view.findViewById(R.id.friendsActionButton);
			addAndInviteButton.setVisibility(View.VISIBLE);
			// The button starts disabled and is enabled only by onSelectedCountChanged once
			// something is selected.
			addAndInviteButton.setEnabled(false);
			addAndInviteButton.setOnClickListener(this);
		}

		protected void recreateAdapter() {
			mAdapter = createAdapter();
			// The current filter is applied before the adapter is attached, so the list never
			// flashes unfiltered rows.
			mAdapter.updateFilter(mFilter);
			mListView.setAdapter(mAdapter);
		}

		private FacebookFriendsAdapter createAdapter() {
			return new FacebookFriendsAdapter(this, this);
		}

		@Override
		public void onResume() {
			super.onResume();
			// The list is reloaded on every resume, including the first one after onViewCreated.
			mListView.onReload();
			mAdapter.reload();
		}

		@Override
		public void afterTextChanged(Editable s) {
			mFilter = s.toString();
			mAdapter.updateFilter(mFilter);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void onNetworkOperationCompleted(int size) {
			mListView.onNetworkOperationCompleted(size);
		}

		@Override
		public void onError(String message) {
			mListView.onError(message);
		}

		public void onSelectedCountChanged(int totalSelected) {
			// A count of 0 disables the button and any positive count, such as 3, enables it.
			findViewById(R.id.friendsActionButton).setEnabled(totalSelected > 0);
		}

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.friendsActionButton){
				//add and invite pressed
				String friendsToAdd = mAdapter.getUsernamesToAddAsFriends();
				String friendsToInvite = mAdapter.getFacebookIdsToInvite();
				if(friendsToAdd.length()>0){
					addFriendsAndInvite(friendsToAdd, friendsToInvite);
				} else{
					sendRequestDialog(friendsToInvite);
				}
			}
			else {
				super.onClick(v);
			}
		}

		private void sendRequestDialog(String friendsIdsInFormat) {
			// With no ids to invite, the screen closes without showing a dialog, even after a
			// successful add.
			if(friendsIdsInFormat.length()==0){
				getActivity().finish();
				return;
			}
			Bundle params = new Bundle();
			// The "to" parameter receives the invite id string exactly as the adapter formatted
			// it.
			params.putString("to", friendsIdsInFormat); 
			params.putString("message", getString(R.string.facebook_invite_codemon));
			WebDialog requestsDialog = (
					new WebDialog.RequestsDialogBuilder(getActivity(),
							Session.getActiveSession(),
							params))
							.setOnCompleteListener(new WebDialog.OnCompleteListener() {

								@Override
								public void onComplete(final Bundle values, FacebookException error) {
									// The result is handled on the UI thread because it shows
									// toasts and finishes the activity.
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// When values is null, no toast is shown and the
											// activity stays open.
											if (values != null) {
												String requestId = values.getString("request");
												// A returned request id means the invites went out;
												// its absence is reported as cancelled.
												if (requestId != null) {
													Toast.makeText(getActivity().getApplicationContext(),
													getString(R.string.facebook_invites_sent),
													Toast.LENGTH_SHORT).show(); 
												} else {
													Toast.makeText(getActivity().getApplicationContext(),
															getString(R.string.facebook_invites_canceled), 
															Toast.LENGTH_SHORT).show(); 
												}
												getActivity().finish();  
											}
										}
									});
								}
							})
							.build();
			requestsDialog.show();
		}

		private void addFriendsAndInvite(String friendsToAdd, final String friendsToInvite) {
			final MyProgressDialog dialog = new MyProgressDialog(getActivity(), R.string.adding_friend);
			dialog.show(null);
			ApiFactory.getInstance().friendsAdd(friendsToAdd, new GenericListener<List<BasicUserInfo>>() {
				@Override
				public void onError(String message) {
					dialog.dismiss();
					Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onOperationCompleted(List<BasicUserInfo> result) {
					// Each user the server confirmed is stored locally if not already present, and
					// only then does the invite step run.
					for (int i = 0; i < result.size(); i++) {
						FriendsDao.addFriendIfNotPresent(getContext(), result.get(i));
					}
					dialog.dismiss();
					sendRequestDialog(friendsToInvite);
				}
			});
		}
	}
}
