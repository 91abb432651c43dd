package net.brisavia.codemon.shops.adapters;

import net.brisavia.codemon.ui.NetworkedAdapterListener;

/**
 * Also receives network result counts and error messages through NetworkedAdapterListener.
 */
public interface ProfileClickListener extends NetworkedAdapterListener{
	/**
	 * Provides a callback method for listening to user clicks on a profile item
	 * @param username
	 * @param userid
	 */
	public void onProfileItemClicked(String username, long userid);
}
