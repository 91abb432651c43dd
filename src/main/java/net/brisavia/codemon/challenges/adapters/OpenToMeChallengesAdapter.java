/*
 * Lists the challenges open to the logged-in user: makeApiCall asks for them directly, with no
 * arena level check, and the parent renders the results.
 */
package net.brisavia.codemon.challenges.adapters;

import android.app.Activity;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.CodeMonRemoteApi;

public class OpenToMeChallengesAdapter extends OnlineChallengesAdapter {

	public OpenToMeChallengesAdapter(Activity activity, ChallengesAdapterListener listener) {
		super(activity, listener);
	}
	
	@Override
	protected void makeApiCall() {
		CodeMonRemoteApi mApi = ApiFactory.getInstance();
		mApi.getOpenToMeChallenges(this);
	}

}
