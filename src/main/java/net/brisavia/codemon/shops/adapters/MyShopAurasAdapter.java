/*
 * Adapter for the player's own aura sale listings. Rows are loaded from the local aura shop store
 * and sorted with SellableGameItemComparator. Slot checks and sold counts also come from that
 * store and the logged-in user's aura slots.
 */
package net.brisavia.codemon.shops.adapters;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.dao.AurasShopDao;
import net.brisavia.codemon.game.shop.AuraShopItem;
import net.brisavia.codemon.inventory.adapters.SellableGameItemComparator;

public class MyShopAurasAdapter extends MyShopInventoryItemAdapter<AuraShopItem>{

	public MyShopAurasAdapter(Context c) {
		super(c);
	}

	@Override
	protected List<AuraShopItem> loadLocalData() {
		List<AuraShopItem> tmpList = AurasShopDao.getAllSellingItems(getContext());
		Collections.sort(tmpList, new SellableGameItemComparator());
		return tmpList;
	}

	@Override
	protected boolean checkIfAvilableSlots() {
		// The check is strict. For example, 5 listings with 5 slots returns false, so no slot is
		// free.
		return AurasShopDao.getTotalSellingCount(getContext()) < ApiFactory.getInstance().getLoggedInUser().getNumAuraSlots();
	}

	@Override
	protected int getSoldCount() {
		return AurasShopDao.getTotalSoldCount(getContext());
	}
}
