/*
 * Shows one player's achievements in a list. The activity passes its intent extras to a fragment
 * as arguments. The fragment takes the username from them, or from the logged-in user when there
 * are none, and builds an AchievementsAdapter with itself as listener. It relays load completion
 * and errors from the adapter to the ServerListHandler.
 */
package net.brisavia.codemon.players.achievements;

import android.os.Bundle;
import android.view.View;

import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.base.CodemonBaseActivity;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.ui.NetworkedAdapterListener;
import net.brisavia.codemon.ui.ServerListHandler;

public class PlayerAchievementsActivity extends CodemonBaseActivity {

	public static final String EXTRA_USERNAME = "extra.string.username";
	public static final String EXTRA_SCORELOOP_ID = "extra.string.scoreloop.email";

	public static class PlayerAchievementsFragment extends CodemonBaseFragment implements NetworkedAdapterListener {

		private ServerListHandler mListHandler;

		@Override
		protected int getLayoutResId() {
			return R.layout.player_list;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// mListHandler must be set before the adapter is built, because for the logged-in user
			// the adapter reports completion from inside its constructor.
			mListHandler = (ServerListHandler)findViewById(R.id.list);
			String userName;
			// Arguments are null when the activity was started without extras, since getExtras
			// then returns null.
			if (getArguments() != null) {
				userName = getArguments().getString(EXTRA_USERNAME);
			} else {
				userName = ApiFactory.getInstance().getLoggedInUsername();
			}
			mListHandler.setAdapter(new AchievementsAdapter(getContext(), userName, this, getCodemonActivity()));
		}

		public static PlayerAchievementsFragment newInstance(Bundle extras) {
	        PlayerAchievementsFragment fragment = new PlayerAchievementsFragment();
	        fragment.setArguments(extras);
	        return fragment;
	    }

		@Override
		public void onNetworkOperationCompleted(int size) {
			mListHandler.onNetworkOperationCompleted(size);
		}

		@Override
		public void onError(String message) {
			mListHandler.onError(message);
		}
	}

	@Override
	protected CodemonBaseFragment createMainFragment() {
		// The whole extras bundle becomes the fragment's arguments, so EXTRA_USERNAME set by the
		// caller reaches onViewCreated.
		return PlayerAchievementsFragment.newInstance(getIntent().getExtras());
	}
}
