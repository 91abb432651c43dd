/*
 * The shared user list screen for foes, supplying a FoesAdapter built with this fragment as its
 * listener.
 */
package net.brisavia.codemon.players.friends;

import net.brisavia.codemon.players.friends.adapters.FoesAdapter;

public class FoesFragment extends UserListFragment<FoesAdapter> {

	@Override
	protected FoesAdapter createAdapter() {
		return new FoesAdapter(getContext(), this);
	}
}
