/*
 * Adapter for the player's own spell sale listings. Rows come from the local spell shop store and
 * are sorted with SellableGameItemComparator. The slot check and sold count come from that store
 * and the user's spell slots.
 */
package net.brisavia.codemon.shops.adapters;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.dao.SpellsShopDao;
import net.brisavia.codemon.game.shop.SpellShopItem;
import net.brisavia.codemon.inventory.adapters.SellableGameItemComparator;

public class MyShopSpellsAdapter extends MyShopInventoryItemAdapter<SpellShopItem> {

	public MyShopSpellsAdapter(Context c) {
		super(c);
	}

	@Override
	public List<SpellShopItem> loadLocalData() {
		List<SpellShopItem> tmpList = SpellsShopDao.getAllSellingItems(getContext());
		Collections.sort(tmpList, new SellableGameItemComparator());
		return tmpList;
	}

	@Override
	protected boolean checkIfAvilableSlots() {
		// Strict comparison: with 3 listings and 3 spell slots this returns false.
		return SpellsShopDao.getTotalSellingCount(getContext()) < ApiFactory.getInstance().getLoggedInUser().getNumSpellSlots();
	}
	
	@Override
	protected int getSoldCount() {
		return SpellsShopDao.getTotalSoldCount(getContext());
	}

}
