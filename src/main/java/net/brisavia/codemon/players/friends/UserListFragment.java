/*
 * Base screen for a filterable list of players. onViewCreated attaches the list view to an adapter
 * from the subclass's createAdapter, each edit in the filter box becomes the adapter's filter, and
 * onResume asks the adapter to reload. The adapter reports result counts and errors back through
 * this fragment's NetworkedAdapterListener methods, which pass them on to the list view. Tapping a
 * row opens that player's profile, and the search button hands the typed text to
 * UserSearchActivity for a server search.
 */
package net.brisavia.codemon.players.friends;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.game.BasicUserInfo;
import net.brisavia.codemon.players.OtherProfileActivity;
import net.brisavia.codemon.players.friends.adapters.UserListAdapter;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.NetworkedAdapterListener;
import net.brisavia.codemon.ui.ServerListHandler;

public abstract class UserListFragment<T extends UserListAdapter> extends CodemonBaseFragment implements
		TextWatcher, AdapterView.OnItemClickListener, NetworkedAdapterListener {

	private ServerListHandler mListView;
	/**
	 * Last text typed in the filter box, kept here so that an adapter made by recreateAdapter
	 * starts with the same filter.
	 */
	private String mFilter = "";
	private T mAdapter;

	@Override
	protected int getLayoutResId() {
		return R.layout.user_list_fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mListView = (ServerListHandler) findViewById(R.id.userListView);
		recreateAdapter();

		mListView.setOnItemClickListener(this);

		EditText text = (EditText) findViewById(R.id.userListFilter);
		text.addTextChangedListener(this);
		findViewById(R.id.userListSearch).setOnClickListener(this);
	}

	/**
	 * Replaces the adapter with a fresh one from the subclass and reapplies mFilter before
	 * attaching it. Because setFilter runs applyFilter, the new adapter is already filtered when
	 * the list first shows it.
	 */
	protected void recreateAdapter() {
		mAdapter = createAdapter();
		mAdapter.setFilter(mFilter);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the list is fetched again each time the screen comes back to
		// the front.
		mListView.onReload();
		mAdapter.reload();
	}

	@Override
	public void onClick(View view) {
		SoundManager.playSound(GameEvent.Select);

		if (view.getId() == R.id.userListSearch) {
			EditText text = (EditText) findViewById(R.id.userListFilter);
			String filter = text.getText().toString();
			// A server search needs at least two characters: "a" only shows a toast, while "ab"
			// opens UserSearchActivity with "ab" as its search string.
			if (filter.length() < 2) {
				Toast.makeText(getContext(),
						getContext().getString(R.string.search_length_minimum), Toast.LENGTH_SHORT).show();
			} else {
				Intent i = new Intent(getContext(), UserSearchActivity.class);
				i.putExtra(UserSearchActivity.EXTRA_SEARCH_STRING, filter);
				startActivity(i);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BasicUserInfo user = getItem(position);
		openPlayerProfile(user);
	}

	protected void openPlayerProfile(BasicUserInfo user) {
		SoundManager.playSound(GameEvent.Select);
		Intent i = new Intent(getContext(), OtherProfileActivity.class);
		// UserSearchFragment.onItemClick puts the same two extra keys, so both routes open the
		// profile screen with the same data.
		i.putExtra("intent.extra.username", user.getUsername());
		i.putExtra("intent.extra.userid.long", user.getId());
		startActivity(i);
	}

	protected BasicUserInfo getItem(int position) {
		return mAdapter.getItem(position);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Called after every edit. The adapter lower-cases the text and refilters, so typing
		// narrows the shown list without a button press.
		mFilter = s.toString();
		mAdapter.setFilter(mFilter);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onNetworkOperationCompleted(int numResults) {
		mListView.onNetworkOperationCompleted(numResults);
	}

	@Override
	public void onError(String message) {
		mListView.onError(message);
	}

	protected abstract T createAdapter();
}
