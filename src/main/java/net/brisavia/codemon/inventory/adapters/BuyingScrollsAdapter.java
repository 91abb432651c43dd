/*
 * Market list adapter whose reload asks ApiFactory's shared instance for getScrollListing results,
 * filtered by the one type and rarity the base class holds, and passes itself as the callback. The
 * base constructor calls reload, so the request starts as soon as the adapter is built.
 * onOperationCompleted hands the returned list to the base class, which shows it and reports the
 * count.
 */
package net.brisavia.codemon.inventory.adapters;

import android.content.Context;

import java.util.List;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.game.shop.OtherShopInventoryListing;
import net.brisavia.codemon.shops.adapters.ProfileClickListener;
import net.brisavia.codemon.ui.NetworkedAdapterListener;

public class BuyingScrollsAdapter extends MarketInventoryItemsAdapter<OtherShopInventoryListing> implements GenericListener<List<OtherShopInventoryListing>> {

	public BuyingScrollsAdapter(Context context, Rarity rarity, ModifierType type, NetworkedAdapterListener listener, ProfileClickListener profileListener) {
		super(context, rarity, type, listener, profileListener);
	}

	@Override
	public void reload() {
		// mType and mRarity are one-element arrays filled by the base constructor before it calls
		// this method.
		ApiFactory.getInstance().getScrollListing(mType, mRarity, this);
	}

	@Override
	public void onOperationCompleted(List<OtherShopInventoryListing> result) {
		super.onListReceived(result);
	}

}
