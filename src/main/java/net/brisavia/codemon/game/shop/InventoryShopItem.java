/*
 * Base for inventory items the user sells in the shop. It adds a modifier type and rarity to the
 * listing data. putOnSale keeps the caller's listener and passes this object to the API as both
 * the item and the callback. onItemPosted or onError then notifies that listener once and clears
 * it.
 */
package net.brisavia.codemon.game.shop;

import android.content.Context;
import android.database.Cursor;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.api.ShopApi;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;

public abstract class InventoryShopItem extends MyShopListingItemImpl implements ShopInventoryItem, ShopApi.ItemShopListener, ShopApi.ItemListingListener {

    private static final long serialVersionUID = 1L;

    private GenericListener<String> mListingListener;
    private ModifierType mType;
    private Rarity mRarity;

    protected InventoryShopItem(Rarity rarity, ModifierType type) {
        mRarity = rarity;
        mType = type;
    }

    protected InventoryShopItem(Cursor cursor) {
        super(cursor);
        String attribute = cursor.getString(cursor.getColumnIndex("attribute"));
        // valueOf needs the stored text to match a constant name exactly; it throws
        // IllegalArgumentException on a mismatch and NullPointerException on a null column.
        mType = ModifierType.valueOf(attribute);

        String rarity = cursor.getString(cursor.getColumnIndex("rarity"));
        mRarity = Rarity.valueOf(rarity);
    }

    public ModifierType getType() {
        return mType;
    }

    public Rarity getRarity() {
        return mRarity;
    }

    public final void putOnSale(Context context, int price, GenericListener<String> listener) {
        mListingListener = listener;
        // A second putOnSale before the callback replaces the earlier listener, so only the latest
        // one is notified.
        ApiFactory.getInstance().putOnSale(this, price, this);
    }

    @Override
    public void onItemPurchased(SellableGameItem sellingItem) {
        // Do nothing.
    }

    @Override
    public void onItemPosted() {
        if ( mListingListener != null ) {
            mListingListener.onOperationCompleted(null);
        }
        mListingListener = null;
    }

    @Override
    public void onError(String message) {
        // The base class handles the error first, so a pending cancel or completion listener also
        // receives it.
        super.onError(message);

        if ( mListingListener != null ) {
            mListingListener.onError(message);
        }
        mListingListener = null;
    }
}
