/*
 * Read-only view of the signed-in player's account: currencies, codebox counts, slot capacities,
 * Facebook data, push token and sync versions. LoggedInUser adds the setters.
 */
package net.brisavia.codemon.api;

import net.brisavia.codemon.game.User;

public interface RemoteLoggedInUserInfo extends User{
	int getCodebucks();

    int getNumMysteryCodeboxes();

	int getNumNormalCodeboxes();

	int getTotalCodeboxes();

	String getPushToken();

	int getNumCodemonSlots();

	int getNumSpellSlots();

	int getNumAuraSlots();

    String getFacebookId();

    @Override
    String getUsername();

    String getFacebookToken();

	int getLastSynchedVersion();

    int getCredits();

    int getPotionsRackVersion();
}
