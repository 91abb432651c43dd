/*
 * Accumulates the outcome of a codemon sync as codemons to update and local ids to delete.
 * hasChanged becomes true on the first add of either kind and never returns to false.
 */
package net.brisavia.codemon.api.remote.items;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.game.Codemon;

public class CodemonSyncResult {
	private Boolean mHasChanged = false;
	private List<String> mIdsToDelete = new ArrayList<String>();
	private ArrayList<Codemon> mCodemonsToUpdate = new ArrayList<Codemon>();	

	public void add(SyncCodemon syncCodemon) {
		mHasChanged = true;
		mCodemonsToUpdate.add(syncCodemon);
	}

	public void add(String localId) {
		mHasChanged = true;
		mIdsToDelete.add(localId);
	}

	public Boolean hasChanged() {
		return mHasChanged;
	}

	public List<String> getIdsToDelete() {
		return mIdsToDelete;
	}

	public List<Codemon> getCodemonsToUpdate() {
		return mCodemonsToUpdate;
	}

}
