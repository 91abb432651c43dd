/*
 * Orders challenges by challenger level, highest first, then by primary and then secondary
 * element, lowest first.
 */
package net.brisavia.codemon.api.remote;

import java.util.Comparator;

import net.brisavia.codemon.game.Challenge;

public class ChallengesComparator implements Comparator<Challenge> {

	@Override
	public int compare(Challenge x, Challenge y) {
		// The reversed operands put higher levels first; levels 10 and 7 give 7 - 10 = -3.
		int ret = y.getChallenger().getLevel() - x.getChallenger().getLevel();
		if (ret == 0) {
			ret = x.getChallenger().getElementPrimary() - y.getChallenger().getElementPrimary();
			if (ret == 0) {
				ret = x.getChallenger().getElementSecondary() - y.getChallenger().getElementSecondary();
			}
		}
		
		return ret;

	}

}
