/*
 * Shows server search results for a string passed in the launching Intent under
 * EXTRA_SEARCH_STRING. createMainFragment supplies UserSearchFragment, which attaches a
 * FriendsSearchAdapter to the list and then sets the adapter's filter to that string. Setting the
 * filter is what sends the search, and the adapter reports the result count or error back through
 * the fragment to the list view. Tapping a result opens that player's profile.
 */
package net.brisavia.codemon.players.friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseActivity;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.game.BasicUserInfo;
import net.brisavia.codemon.players.OtherProfileActivity;
import net.brisavia.codemon.players.friends.adapters.FriendsSearchAdapter;
import net.brisavia.codemon.ui.NetworkedAdapterListener;
import net.brisavia.codemon.ui.ServerListHandler;

public class UserSearchActivity extends CodemonBaseActivity {

	public static class UserSearchFragment extends CodemonBaseFragment implements AdapterView.OnItemClickListener, NetworkedAdapterListener {
		private ServerListHandler mListHandler;
		private FriendsSearchAdapter mAdapter;

		@Override
		protected int getLayoutResId() {
			return R.layout.list;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			mListHandler = (ServerListHandler) findViewById(R.id.list);

			// The adapter is attached and the click listener is set before the filter is applied,
			// so the search it starts reports into a list that is already wired up.
			mAdapter = new FriendsSearchAdapter(getContext(), this);
			mListHandler.setAdapter(mAdapter);
			mListHandler.setOnItemClickListener(this);

			// Read from the host activity's Intent, where UserListFragment.onClick puts it.
			String filter = getActivity().getIntent().getStringExtra(EXTRA_SEARCH_STRING);
			mAdapter.setFilter(filter);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BasicUserInfo friend = mAdapter.getItem(position);
			Intent i = new Intent(getContext(), OtherProfileActivity.class);
			i.putExtra("intent.extra.username", friend.getUsername());
			i.putExtra("intent.extra.userid.long", friend.getId());
			startActivity(i);
		}

		@Override
		public void onNetworkOperationCompleted(int numResults) {
			mListHandler.onNetworkOperationCompleted(numResults);
		}

		@Override
		public void onError(String message) {
			mListHandler.onError(message);
		}

	}

	/**
	 * Intent extra key for the search text. The caller puts it and UserSearchFragment reads it.
	 */
	public static final String EXTRA_SEARCH_STRING = "extra.search.string";

	@Override
	protected CodemonBaseFragment createMainFragment() {
		return new UserSearchFragment();
	}

}
