/*
 * Friends list read from FriendsDao with the current filter passed in, so the DAO query does the
 * filtering. reload and applyFilter do the same read, and the constructor runs it once so rows
 * exist before any filter is set.
 */
package net.brisavia.codemon.players.friends.adapters;

import android.content.Context;

import net.brisavia.codemon.dao.FriendsDao;

public class FriendsAdapter extends UserListAdapter {

	private Context mContext;

	public FriendsAdapter(Context context) {
		super(context);
		mContext = context;
		reload();
	}

	@Override
	public void reload() {
		setFilteredList(FriendsDao.getMyFriends(getContext(), getFilter()));
	}

	private Context getContext() {
		return mContext;
	}

	@Override
	public void applyFilter() {
		reload();
	}
}
