/*
 * Friend list built on UserListFragment, working in one of two modes read from the host activity's
 * intent. In VIEW mode a tap opens the friend's profile and a Facebook invite button is shown; in
 * SELECT mode a tap returns the friend's username and id to the caller and closes the screen. On
 * creation it asks the server to update friends and rebuilds the adapter only if something
 * changed. Without a Facebook session, the invite button first starts a login; once user info
 * arrives, the Facebook id is stored and the invite click runs again.
 */
package net.brisavia.codemon.players.friends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.game.BasicUserInfo;
import net.brisavia.codemon.players.friends.adapters.FriendsAdapter;
import net.brisavia.codemon.sound.SoundManager;

public class FriendsFragment extends UserListFragment<FriendsAdapter> implements 
		AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher, GenericListener<Boolean>, LoginButton.UserInfoChangedCallback {
	
	public static final String EXTRA_USERNAME_RETURN = "extra.username.string.return";
	public static final String EXTRA_USER_ID_RETURN = "extra.userId.long.return";
	
	public static final String EXTRA_MODE = "extra.mode.string";
	
	public enum Mode {
		VIEW, SELECT
	}
	
	private Mode mMode;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The mode comes from the activity's intent, not from fragment arguments; no extra means
		// VIEW, and otherwise the text must be exactly "VIEW" or "SELECT".
		String mode = getActivity().getIntent().getStringExtra(EXTRA_MODE);
		mMode = Mode.VIEW;
		if (mode != null) {
			mMode = Mode.valueOf(mode);
		}
		if (mMode == Mode.SELECT) {
			view.findViewById(R.id.userListSearch).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.facebookInvite).setVisibility(View.VISIBLE);
			view.findViewById(R.id.facebookInvite).setOnClickListener(this);
		}
		ApiFactory.getInstance().friendsUpdate(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Completion is reported on every resume with a fixed size of 1, not the adapter's count.
		onNetworkOperationCompleted(1);
	}
	
	@Override
	protected FriendsAdapter createAdapter() {
		FriendsAdapter adapter = new FriendsAdapter(getContext());
		// The adapter is built from local data, so its count is reported at once without waiting
		// for the network.
		onNetworkOperationCompleted(adapter.getCount());
		return adapter;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.facebookInvite){
			//show fb login if needed, and then send the app requests
			if(!getCodemonActivity().isSessionOpen()){
				GoogleAnalyticsTracker.getInstance().trackEvent("FB login", "friends", "", 1);
				LoginButton auth = (LoginButton)findViewById(R.id.facebookLoginButton);
				auth.setUserInfoChangedCallback(this);
				// The login starts from a programmatic click on the login button, and its outcome
				// arrives in onUserInfoFetched.
				auth.performClick();
			} else{
				//we're logged in, just show the app requests dialog
				Intent i = new Intent(getContext(), FacebookInviteActivity.class);
				startActivity(i);
			}
		}
		else{
			super.onClick(v);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SoundManager.playSound(GameEvent.Select);
		BasicUserInfo friend = getItem(position);
		if (mMode == Mode.SELECT) {
			// The result travels on the activity's own intent, which is passed back to setResult.
			getActivity().getIntent().putExtra(EXTRA_USERNAME_RETURN, friend.getUsername());
			getActivity().getIntent().putExtra(EXTRA_USER_ID_RETURN, friend.getId());
			getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
			getActivity().finish();
		} else if (mMode == Mode.VIEW) {
			openPlayerProfile(friend);
		}
	}

	/**
	 * Update errors are ignored, so the list keeps showing its local data.
	 */
	@Override
	public void onError(String message) {
	}

	@Override
	public void onOperationCompleted(Boolean didChange) {
		// The adapter is rebuilt only when the server reports a change to the friend list.
		if (didChange) {
			recreateAdapter();
		}
	}
	
	@Override
	public void onUserInfoFetched(GraphUser user) {
		//now check if the login was ok. if not, do nothing more
		if(user!=null){
			// The Facebook id is stored on the local user and sent to the server with the
			// session's access token, before the invite click is repeated.
			ApiFactory.getInstance().getLoggedInUser().setFacebookUserId(user.getId());
			ApiFactory.getInstance().setFacebookId(user.getId(), Session.getActiveSession().getAccessToken(), null);
			findViewById(R.id.facebookInvite).performClick();
		}
	}
}
