/*
 * Wraps an optional codemon from a summon. Success means the last addCodemon call passed a
 * non-null codemon; a later call replaces an earlier one.
 */
package net.brisavia.codemon.api.remote.items;

import net.brisavia.codemon.game.Codemon;

public class ArcaneSummonResult {
	private Codemon mCodemon;

	public void addCodemon(Codemon codemon) {
		mCodemon = codemon;			
	}
	public boolean isSuccess() {
		return mCodemon != null;
	}
	public Codemon getCodemon() {
		return mCodemon;
	}
}
