/*
 * Base adapter for player lists that keeps a lower-cased filter and the list currently shown.
 * Subclasses decide how the list is produced: setFilter stores the filter and calls their
 * applyFilter, and they pass the result to setFilteredList or clearList, which notify the list
 * view. An empty list shows one no-results row instead of user rows.
 */
package net.brisavia.codemon.players.friends.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;
import net.brisavia.codemon.game.BasicUserInfo;
import net.brisavia.codemon.ui.RemoteImageView;
import net.brisavia.codemon.util.UserUtils;

public abstract class UserListAdapter extends BaseAdapter {

	public class ViewHolder {
		public TextView text;
		public RemoteImageView profilePic;
	}

	private static final int VIEW_NO_RESULTS = 0;
	private static final int VIEW_FRIEND = 1;

	private String mFilter = "";

	private LayoutInflater mInflater;

	private List<BasicUserInfo> mList;

	public UserListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<BasicUserInfo>();
	}

	@SuppressLint("DefaultLocale")
	public void setFilter(String s) {
		// Lower-cased with the default locale. Subclasses compare against this stored form.
		mFilter = s.toLowerCase();
		applyFilter();
	}

	protected abstract void applyFilter();

	/**
	 * clearList empties the current list in place, while setFilteredList takes the caller's list
	 * as it is.
	 */
	protected void clearList() {
		mList.clear();
		notifyDataSetInvalidated();
	}

	protected void setFilteredList(List<BasicUserInfo> filteredList) {
		mList = filteredList;
		notifyDataSetInvalidated();
	}

	protected String getFilter() {
		return mFilter;
	}

	@Override
	public int getCount() {
		// An empty list still yields one row, the no-results placeholder, so the list never
		// appears blank.
		return mList.isEmpty() ? 1 : mList.size();
	}

	@Override
	public boolean isEnabled(int position) {
		// The no-results row is no user to open.
		return !mList.isEmpty();
	}

	@Override
	public BasicUserInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View theView = convertView;
		ViewHolder holder;
		// Only user rows get a ViewHolder tag, so a recycled no-results row gives a null holder.
		// The binding below runs only for user rows, and the two view types keep the list from
		// reusing one layout for the other.
		if (theView == null) {
			holder = new ViewHolder();
			if (getItemViewType(position) == VIEW_FRIEND) {
				theView = mInflater.inflate(R.layout.friends_list_item, null);
				holder.text = (TextView) theView.findViewById(R.id.username);
				holder.profilePic = (RemoteImageView) theView.findViewById(R.id.profileImage);
				holder.profilePic.configure(R.drawable.profile_default, R.drawable.profile_default);
				theView.setTag(holder);
			} else {
				theView = mInflater.inflate(R.layout.friends_no_result_list_item, null);
			}
			Application.setTypefaceToAllTextViews(theView);
		} else {
			holder = (ViewHolder) theView.getTag();
		}

		if (getItemViewType(position) == VIEW_FRIEND) {
			BasicUserInfo friend = getItem(position);
			holder.text.setText(friend.getUsername());
			// The picture address is built from the user's id, not taken from the user object.
			holder.profilePic.loadURI(UserUtils.createPicUrl(friend.getId()));
		}
		return theView;
	}

	@Override
	public int getItemViewType(int position) {
		// The type depends only on whether the list is empty, so all rows share one type at any
		// moment.
		return mList.isEmpty() ? VIEW_NO_RESULTS : VIEW_FRIEND;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public abstract void reload();
}
