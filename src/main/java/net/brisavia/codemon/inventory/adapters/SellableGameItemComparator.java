/*
 * Orders shop listings with sold items first, then by ascending price.
 */
package net.brisavia.codemon.inventory.adapters;

import java.util.Comparator;

import net.brisavia.codemon.game.shop.MyShopListingItem;

public class SellableGameItemComparator implements Comparator<MyShopListingItem> {

	@Override
	public int compare(MyShopListingItem arg0, MyShopListingItem arg1) {
		if (arg0.isSold() != arg1.isSold()) {
			return arg0.isSold() ? -1 : 1;
		}
		
		// E.g. prices 30 and 50 give -20, so the 30 listing sorts first.
		return arg0.getPrice() - arg1.getPrice();
	}


}
