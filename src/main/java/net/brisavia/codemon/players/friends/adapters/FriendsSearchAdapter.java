/*
 * Server user search shown with the friends list rows. Each filter change calls reload through the
 * inherited applyFilter, which sends searchUsers. onSearchCompleted copies each User's name and id
 * into a BasicUserInfo row and reports the count.
 */
package net.brisavia.codemon.players.friends.adapters;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.UserApi;
import net.brisavia.codemon.game.BasicUserInfo;
import net.brisavia.codemon.game.User;
import net.brisavia.codemon.ui.NetworkedAdapterListener;

public class FriendsSearchAdapter extends FriendsAdapter implements UserApi.UserSearchListener {

	private NetworkedAdapterListener mListener;

	public FriendsSearchAdapter(Context context, NetworkedAdapterListener listener) {
		super(context);
		mListener = listener;
	}

	@Override
	public void reload() {
		// An empty filter sends nothing. This matters during construction, because
		// FriendsAdapter's constructor calls this override while the filter is still empty and
		// mListener is not yet set.
		if (getFilter().length() > 0) {
			ApiFactory.getInstance().searchUsers(getFilter(), this);
		}
	}

	@Override
	public void onSearchCompleted(List<User> result) {
		List<BasicUserInfo> tmpList = new ArrayList<BasicUserInfo>();
		for (User u : result) {
			tmpList.add(new BasicUserInfo(u.getUsername(), u.getUserId()));
		}
		setFilteredList(tmpList);

		mListener.onNetworkOperationCompleted(getCount());
	}

	@Override
	public void onError(String message) {
		mListener.onError(message);
	}
}
