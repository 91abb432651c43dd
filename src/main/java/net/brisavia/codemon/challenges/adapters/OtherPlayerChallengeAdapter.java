/*
 * Shows another player's challenges, requested by the username given to the constructor, reusing
 * the parent's row binding and callbacks.
 */
package net.brisavia.codemon.challenges.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.CodeMonRemoteApi;

public class OtherPlayerChallengeAdapter extends OnlineChallengesAdapter {

	private String mUsername;

	public OtherPlayerChallengeAdapter(Activity activity, String username, ChallengesAdapterListener listener) {
		super(activity, listener);
		this.mUsername = username;
	}

	@Override
	protected void makeApiCall() {
		CodeMonRemoteApi mApi = ApiFactory.getInstance();
		mApi.getOnlineChallengesForPlayer(mUsername, this);
	}

	/**
	 * Runs on every bind because the parent's setChallengeInfo can make the target name and
	 * picture visible again on a recycled row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View tmp = super.getView(position, convertView, parent);
		ChallengeEntryViewHolder holder = (ChallengeEntryViewHolder) tmp.getTag();
		holder.targetName.setVisibility(View.GONE);
		holder.profilePic.setVisibility(View.GONE);
		return tmp;
	}

}
