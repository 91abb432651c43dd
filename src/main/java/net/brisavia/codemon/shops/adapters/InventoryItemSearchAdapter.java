/*
 * Base adapter for market searches of inventory listings. performNewSearch saves copies of the
 * modifier-type and rarity filters and hands them to the subclass's makeApiCall. reload repeats
 * the saved search.
 */
package net.brisavia.codemon.shops.adapters;

import android.content.Context;

import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.game.shop.OtherShopInventoryListing;
import net.brisavia.codemon.inventory.adapters.MarketInventoryItemsAdapter;
import net.brisavia.codemon.ui.NetworkedAdapterListener;

public abstract class InventoryItemSearchAdapter extends MarketInventoryItemsAdapter<OtherShopInventoryListing>{
	
	private ModifierType[] mLastUsedTypes;
	private Rarity[] mLastUsedRarities;
	
	public InventoryItemSearchAdapter(Context context, NetworkedAdapterListener listener, ProfileClickListener profileListener) {
		super(context, null, null, listener, profileListener);
	}

	public void performNewSearch(ModifierType[] types, Rarity[] rarities){
		// Copies are kept so that later changes to the caller's arrays do not alter what reload
		// searches for.
		mLastUsedTypes = types.clone();
		mLastUsedRarities = rarities.clone();
		makeApiCall(types, rarities);
	}

	protected abstract void makeApiCall(ModifierType[] types, Rarity[] rarities);
	
	@Override
	public void reload() {
		if (mLastUsedTypes != null && mLastUsedRarities != null){
			performNewSearch(mLastUsedTypes, mLastUsedRarities);
		}
	}

}
