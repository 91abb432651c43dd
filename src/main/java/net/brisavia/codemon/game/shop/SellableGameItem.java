/*
 * A game item that can be listed at a price, with the outcome reported asynchronously to a
 * listener.
 */
package net.brisavia.codemon.game.shop;

import android.content.Context;

import net.brisavia.codemon.api.GenericListener;

public interface SellableGameItem {

    void putOnSale(Context context, int price, GenericListener<String> listener);
}
