/*
 * Lists a player's Facebook friends in two sections, one for those already using the app and one
 * for those who can be invited, each under a header row and with a check box per friend. reload
 * asks the API for the friends using the Facebook token and id. onOperationCompleted stores both
 * lists, refilters them, resets the selection count and reports the row count to the listener.
 * getItem and getItemViewType map row positions onto the two filtered lists and must agree with
 * each other. Check box clicks update a running count that is reported to the parent fragment, and
 * two methods join the selections into comma-separated strings.
 */
package net.brisavia.codemon.players.friends.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.FacebookFriends;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.players.friends.FacebookInviteActivity;
import net.brisavia.codemon.ui.NetworkedAdapterListener;
import net.brisavia.codemon.ui.RemoteImageView;

public class FacebookFriendsAdapter extends BaseAdapter implements GenericListener<FacebookFriends> {

	private FacebookInviteActivity.CodemonFacebookInviteFragment mParent;

	/**
	 * Full lists from the last result. The filtered lists below are what the rows show, and
	 * updateFilter rebuilds them from these.
	 */
	private List<FacebookFriends.AppUser> mAppUsers;
	private List<FacebookFriends.NonAppUser> mNonAppUsers;

	private List<FacebookFriends.AppUser> mFilteredAppUsers;
	private List<FacebookFriends.NonAppUser> mFilteredNonAppUsers;

	/**
	 * Running count of checked boxes. ViewHolder clicks change it and a reload resets it; each
	 * change is reported to the parent.
	 */
	private int mTotalSelected;

	private String mCurrentFilter = "";

	private LayoutInflater mInflater;

	/**
	 * View types returned by getItemViewType. getViewTypeCount returns 4, so the list reuses each
	 * kind of row only for rows of the same kind.
	 */
	private static final int SEPARATOR_EXISTING_FRIENDS = 0;
	private static final int SEPARATOR_FIND_FRIENDS = 1;
	private static final int EXISTING_FRIEND_VIEW = 2;
	private static final int FIND_FRIEND_VIEW = 3;

	private NetworkedAdapterListener mListener;

	public FacebookFriendsAdapter(FacebookInviteActivity.CodemonFacebookInviteFragment parent, NetworkedAdapterListener listener) {
		mInflater = LayoutInflater.from(parent.getActivity());
		mParent = parent;
		mListener = listener;

		mAppUsers = new ArrayList<FacebookFriends.AppUser>();
		mNonAppUsers = new ArrayList<FacebookFriends.NonAppUser>();
		mFilteredAppUsers = new ArrayList<FacebookFriends.AppUser>();
		mFilteredNonAppUsers = new ArrayList<FacebookFriends.NonAppUser>();
	}

	public void reload() {
		String facebookId = ApiFactory.getInstance().getLoggedInUser().getFacebookId();
		ApiFactory.getInstance().facebookFind(mParent.getCodemonActivity().getFacebookAuthToken(), facebookId, this);
	}

	@Override
	public void onError(String message) {
		mListener.onError(message);
	}

	@Override
	public void onOperationCompleted(FacebookFriends result) {
		// The filtered lists are first filled with everything, then updateFilter clears and
		// refills them using the stored filter, so a filter typed before the result arrived still
		// applies.
		mFilteredAppUsers.clear();
		mFilteredNonAppUsers.clear();

		mAppUsers = result.getAppUsers();
		mNonAppUsers = result.getNonAppUsers();
		mFilteredAppUsers.addAll(mAppUsers);
		mFilteredNonAppUsers.addAll(mNonAppUsers);
		updateFilter(mCurrentFilter);

		// The counter is zeroed with each new result, and the parent is told so that its display
		// matches.
		mTotalSelected = 0;
		mParent.onSelectedCountChanged(mTotalSelected);

		mListener.onNetworkOperationCompleted(getCount());
	}

	@Override
	public int getCount() {
		// There is one header row per shown section. With 2 app users and 3 others the count is 2
		// + 3 + 2 = 7. With no matching app users the existing-friends header is dropped, so 3
		// others give 3 + 1 = 4. The invite header is counted even when no non-app user matches.
		return mFilteredAppUsers == null //
				? 0 //
				: mFilteredAppUsers.isEmpty() //
						? mFilteredNonAppUsers.size() + 1 //
						: mFilteredAppUsers.size() + mFilteredNonAppUsers.size() + 2;
	}

	@Override
	public FacebookFriends.FacebookUser getItem(int position) {
		// Walks the same layout as getItemViewType and returns null for header rows. With 2 app
		// users and 3 others, position 5 becomes 4 after the first header, is past the 2 app users
		// so becomes 2, is not the second header, and so maps to non-app user index 1.
		FacebookFriends.FacebookUser user = null;

		int currentPos = position;

		if (!mFilteredAppUsers.isEmpty()) {
			if (currentPos == 0) {
				return user;
			}

			currentPos--;

			if (currentPos < mFilteredAppUsers.size()) {
				return mFilteredAppUsers.get(currentPos);
			}

			currentPos -= mFilteredAppUsers.size();
		}

		if (currentPos == 0) {
			return user;
		}

		currentPos -= 1;

		user = mFilteredNonAppUsers.get(currentPos);

		return user;
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids change when refiltering moves rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Headers and friend rows use different layouts, and the view type decides which builder
		// reuses convertView.
		switch (getItemViewType(position)) {
		case SEPARATOR_EXISTING_FRIENDS:
			v = getSeparator(v, R.string.separator_existing_friends);
			break;
		case EXISTING_FRIEND_VIEW:
			v = getExistingFriendView(position, v);
			break;
		case SEPARATOR_FIND_FRIENDS:
			v = getSeparator(v, R.string.separator_invite_friends);
			break;
		case FIND_FRIEND_VIEW:
			v = getFindFriendView(position, v);
			break;

		}

		return v;
	}

	private View getSeparator(View convertView, int titleResId) {
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(R.layout.list_separator_item, null);
			Application.setTypefaceToAllTextViews(v);
		}
		TextView separatorTitle = (TextView) v.findViewById(R.id.separatorText);
		separatorTitle.setText(titleResId);
		return v;
	}

	/**
	 * Uses the same layout and ViewHolder as getExistingFriendView. A recycled row's tag is the
	 * ViewHolder that was set when the row was inflated.
	 */
	private View getFindFriendView(int position, View convertView) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			v = mInflater.inflate(R.layout.facebook_invite_list_item, null);
			Application.setTypefaceToAllTextViews(v);
			holder = new ViewHolder(v);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.populate(getItem(position));

		return v;
	}

	private View getExistingFriendView(int position, View convertView) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			v = mInflater.inflate(R.layout.facebook_invite_list_item, null);
			Application.setTypefaceToAllTextViews(v);
			holder = new ViewHolder(v);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.populate(getItem(position));

		return v;
	}

	/**
	 * Binds one friend row and handles its check box. It is stored as the row's tag, so a recycled
	 * row is rebound to a new user through populate.
	 */
	public class ViewHolder implements View.OnClickListener {
		private RemoteImageView profilePic;
		private TextView profileName;
		private CheckBox selected;
		private FacebookFriends.FacebookUser mUserInfo;

		private View mRootView;

		public ViewHolder(View v) {
			mRootView = v;
			profilePic = (RemoteImageView) v.findViewById(R.id.profileImage);
			profilePic.configure(R.drawable.profile_default, R.drawable.profile_default);
			profileName = (TextView) v.findViewById(R.id.username);
			selected = (CheckBox) v.findViewById(R.id.facebookFriendSelected);
			selected.setOnClickListener(this);
		}

		/**
		 * The check box and row selection state come from the user object, so a recycled row shows
		 * the new user's choice and not the previous one's.
		 */
		public void populate(FacebookFriends.FacebookUser user) {
			mUserInfo = user;
			profileName.setText(user.getDisplayName());
			profilePic.loadURI(user.getProfileURI());
			selected.setChecked(user.isSelected());
			mRootView.setSelected(user.isSelected());
		}

		@Override
		public void onClick(View v) {
			// The user object holds the selection, so it survives scrolling and refiltering. The
			// counter moves by one on each click to match.
			mUserInfo.toggleSelected();
			if (mUserInfo.isSelected()) {
				mTotalSelected++;
			} else {
				mTotalSelected--;
			}
			mRootView.setSelected(mUserInfo.isSelected());
			mParent.onSelectedCountChanged(mTotalSelected);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Positions run in this order: the existing-friends header (only when filtered app users
		// exist), the app users, the invite header, then the non-app users.
		int currentPos = position;

		if (!mFilteredAppUsers.isEmpty()) {
			if (currentPos == 0) {
				return SEPARATOR_EXISTING_FRIENDS;
			}

			currentPos--;

			if (currentPos < mFilteredAppUsers.size()) {
				return EXISTING_FRIEND_VIEW;
			}

			currentPos -= mFilteredAppUsers.size();
		}

		if (currentPos == 0) {
			return SEPARATOR_FIND_FRIENDS;
		}
		return FIND_FRIEND_VIEW;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	public synchronized void updateFilter(String filter) {
		// The filter and the names are both lower-cased with Locale.US and matched by substring,
		// so "an" matches "Anna" and "Dan". An empty filter matches every name.
		mCurrentFilter = filter.toLowerCase(Locale.US);
		mFilteredAppUsers.clear();
		mFilteredNonAppUsers.clear();

		for (FacebookFriends.AppUser u : mAppUsers) {
			if (u.getDisplayName().toLowerCase(Locale.US).contains(mCurrentFilter)) {
				mFilteredAppUsers.add(u);
			}
		}
		for (FacebookFriends.NonAppUser u : mNonAppUsers) {
			if (u.getDisplayName().toLowerCase(Locale.US).contains(mCurrentFilter)) {
				mFilteredNonAppUsers.add(u);
			}
		}

		notifyDataSetInvalidated();
	}

	/**
	 * Scans the full app-user list, not the filtered one, so selections hidden by the current
	 * filter are still included. Two selected users "a" and "b" give "a,b", and none gives an
	 * empty string.
	 */
	public String getUsernamesToAddAsFriends() {
		String ret = "";
		for (FacebookFriends.AppUser u : mAppUsers) {
			if (u.isSelected()) {
				ret += u.getUsername() + ",";
			}
		}
		if (ret.length() > 0) {
			ret = ret.substring(0, ret.length() - 1);
		}
		return ret;
	}

	/**
	 * Joins the Facebook ids of every selected non-app user the same way
	 * getUsernamesToAddAsFriends joins usernames.
	 */
	public String getFacebookIdsToInvite() {
		String ret = "";
		for (FacebookFriends.NonAppUser u : mNonAppUsers) {
			if (u.isSelected()) {
				ret += u.getFacebookId() + ",";
			}
		}
		if (ret.length() > 0) {
			ret = ret.substring(0, ret.length() - 1);
		}
		return ret;
	}
}
