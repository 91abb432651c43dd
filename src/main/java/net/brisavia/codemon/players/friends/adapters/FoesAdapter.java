/*
 * Filtered list of the player's foes, fetched from the server. reload empties the shown list and
 * calls foesGet. When the result arrives it replaces the full list, applyFilter copies the users
 * whose names contain the filter into the shown list, and the listener gets the resulting row
 * count.
 */
package net.brisavia.codemon.players.friends.adapters;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.game.BasicUserInfo;
import net.brisavia.codemon.ui.NetworkedAdapterListener;

public class FoesAdapter extends UserListAdapter implements GenericListener<List<BasicUserInfo>> {

	/**
	 * Full result of the last fetch. applyFilter reads it without changing it, so refiltering
	 * needs no new request.
	 */
	private List<BasicUserInfo> mAllList;
	private NetworkedAdapterListener mListener;

	public FoesAdapter(Context context, NetworkedAdapterListener listener) {
		super(context);
		mListener = listener;
		mAllList = new ArrayList<BasicUserInfo>();
	}

	@Override
	public void reload() {
		clearList();
		ApiFactory.getInstance().foesGet(this);
	}

	@Override
	protected void applyFilter() {
		String filter = getFilter();
		List<BasicUserInfo> filteredList = new ArrayList<BasicUserInfo>();
		for (BasicUserInfo user : mAllList) {
			// the filter is stored lower-cased, so compare case-insensitively
			if (user.getUsername().toLowerCase().contains(filter)) {
				filteredList.add(user);
			}
		}
		setFilteredList(filteredList);
	}

	@Override
	public void onError(String message) {
		mListener.onError(message);
	}

	@Override
	public void onOperationCompleted(List<BasicUserInfo> result) {
		mAllList = result;
		applyFilter();
		// getCount includes the no-results row, so an empty result reports 1.
		mListener.onNetworkOperationCompleted(getCount());
	}
}
