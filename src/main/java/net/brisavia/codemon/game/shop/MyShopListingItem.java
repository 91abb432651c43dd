/*
 * Operations on a listing owned by the current user: sale status, buyer name, and completion or
 * cancellation that finish asynchronously and report through a listener.
 */
package net.brisavia.codemon.game.shop;

import android.content.Context;

import net.brisavia.codemon.api.GenericListener;

public interface MyShopListingItem extends BaseListingItem {

    boolean isSold();

    String getBuyer();

    void completeSale(Context c, GenericListener<Void> listener);

    void cancelSale(Context c, GenericListener<Void> listener);

}
