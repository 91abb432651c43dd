/*
 * Searches other players' spell scroll listings by modifier type and rarity. The fragment's
 * adapter sends the search to the API and also acts as the API's listener, so results return to
 * the adapter and are passed to the shared list-received handling.
 */
package net.brisavia.codemon.shops.fragments;

import android.content.Context;

import java.util.List;

import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.game.shop.OtherShopInventoryListing;
import net.brisavia.codemon.shops.adapters.InventoryItemSearchAdapter;
import net.brisavia.codemon.shops.adapters.ProfileClickListener;
import net.brisavia.codemon.ui.NetworkedAdapterListener;

public class SpellsAdvancedShopFragment extends InventoryItemAdvancedShopFragment {

    @Override
    protected InventoryItemSearchAdapter createAdapter() {
        return new ScrollSearchAdapter(getContext(), this, this);
    }

    @Override
    protected int[] getRarityImageRes() {
        // The order is common, uncommon, rare, so each overlay's index lines up with a rarity
        // index.
        return new int[] {R.drawable.scroll_common_overlay,
                          R.drawable.scroll_uncommon_overlay,
                          R.drawable.scroll_rare_overlay};
    }

    public class ScrollSearchAdapter extends InventoryItemSearchAdapter implements GenericListener<List<OtherShopInventoryListing>> {

        public ScrollSearchAdapter(Context context, NetworkedAdapterListener listener, ProfileClickListener profileListener) {
            super(context, listener, profileListener);
        }

        @Override
        public void makeApiCall(ModifierType[] types, Rarity[] rarities) {
            // Passing this makes the adapter receive the answer in onOperationCompleted.
            ApiFactory.getInstance().getScrollListing(types, rarities, this);
        }

        @Override
        public void onOperationCompleted(List<OtherShopInventoryListing> result) {
            // The received listings go through the base adapter's shared handling.
            super.onListReceived(result);
        }

    }

}
