/*
 * Holds the state of one of the user's shop listings, read from a cursor row or left for
 * subclasses to set, and completes or cancels the sale through the shared API. Each action stores
 * its listener in its own field and passes this object as the callback. onSaleCompleted,
 * onListingRemoved or onError then report back and clear that field. A second request of the same
 * kind before its callback replaces the earlier listener.
 */
package net.brisavia.codemon.game.shop;

import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.api.ShopApi;

public abstract class MyShopListingItemImpl implements MyShopListingItem, ShopApi.ItemShopListener, Serializable {

    private static final long serialVersionUID = 1L;
    protected String mListingStatus;
    protected String mListingId;
    protected int mPrice;
    protected String mBuyer;
    private GenericListener<Void> mSaleListener;
    private GenericListener<Void> mSaleCompletedListener;

    public MyShopListingItemImpl() {
    }

    public MyShopListingItemImpl(Cursor cursor) {
        mPrice = cursor.getInt(cursor.getColumnIndex("listingPrice"));
        mListingId = cursor.getString(cursor.getColumnIndex("listingId"));
        mListingStatus = cursor.getString(cursor.getColumnIndex("status"));
        mBuyer = cursor.getString(cursor.getColumnIndex("buyerName"));
    }

    public boolean isSold() {
        // Only the exact status text "sold" counts; a null status means not sold.
        return mListingStatus != null && mListingStatus.equals("sold");
    }

    public int getPrice() {
        return mPrice;
    }

    public int getPriceWithTaxes() {
        // Adds 10% tax and rounds to the nearest integer: a price of 15 gives 16.5, which rounds
        // to 17.
        return (int) Math.round((double) mPrice * 1.1);
    }

    public String getListingId() {
        return mListingId;
    }

    public String getBuyer() {
        return mBuyer;
    }

    public final void completeSale(Context c, GenericListener<Void> listener) {
        mSaleCompletedListener = listener;
        ApiFactory.getInstance().finalizeSale(this, this);
    }

    @Override
    public void onSaleCompleted(String listingId) {
        // The seller gets the plain price, not the taxed price.
        ApiFactory.getInstance().getLoggedInUser().addCredits(mPrice);

        if ( mSaleCompletedListener != null ) {
            mSaleCompletedListener.onOperationCompleted(null);
        }
        mSaleCompletedListener = null;
    }

    public final void cancelSale(Context c, GenericListener<Void> listener) {
        mSaleListener = listener;
        ApiFactory.getInstance().cancelSale(this, this);
    }

    @Override
    public final void onListingRemoved(String listingId) {
        // Clearing the id shows that this item is no longer listed.
        mListingId = null;

        if ( mSaleListener != null ) {
            mSaleListener.onOperationCompleted(null);
        }
        mSaleListener = null;
    }

    @Override
    public void onError(String message) {
        // One error fails every pending operation, cancel and completion alike.
        if ( mSaleListener != null ) {
            mSaleListener.onError(message);
            mSaleListener = null;
        }

        if ( mSaleCompletedListener != null ) {
            mSaleCompletedListener.onError(message);
            mSaleCompletedListener = null;
        }
    }
}
