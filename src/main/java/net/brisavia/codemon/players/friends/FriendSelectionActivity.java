/*
 * Hosts a FriendsFragment, which reads its mode from this activity's intent, so SELECT mode
 * returns the picked friend as this activity's result.
 */
package net.brisavia.codemon.players.friends;

import android.support.v4.app.Fragment;

import net.brisavia.codemon.base.CodemonBaseActivity;

public class FriendSelectionActivity extends CodemonBaseActivity {

	@Override
	protected Fragment createMainFragment() {
		return new FriendsFragment();
	}
}
