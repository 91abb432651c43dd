/*
 * Host activity callback that shop fragments call after a trade completes.
 */
package net.brisavia.codemon.inventory;

public interface SellingItemsListener {
	public void updateSellAndOwnValues();
}
