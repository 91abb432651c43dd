/*
 * Specializes the advanced inventory-item search for auras by supplying three empty aura images
 * and an adapter that searches through the bless listing call. The adapter is itself the API
 * callback, and it hands the received listings to the base adapter's list handling.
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

public class AurasAdvancedShopFragment extends InventoryItemAdvancedShopFragment {

    @Override
    protected InventoryItemSearchAdapter createAdapter() {
        // The fragment is passed twice, as the network listener and as the profile click listener,
        // so it must implement both interfaces.
        return new BlessSearchAdapter(getContext(), this, this);
    }

    @Override
    protected int[] getRarityImageRes() {
        // The order matters: the base fragment assigns entries 0, 1 and 2 to the common, uncommon
        // and rare checkboxes.
        return new int[] {
                R.drawable.aura_common_empty,
                R.drawable.aura_uncommon_empty,
                R.drawable.aura_rare_empty
        };
    }

    public class BlessSearchAdapter extends InventoryItemSearchAdapter implements GenericListener<List<OtherShopInventoryListing>> {

        public BlessSearchAdapter(Context context, NetworkedAdapterListener networkedListener, ProfileClickListener profileClickListener) {
            super(context, networkedListener, profileClickListener);
        }

        @Override
        public void makeApiCall(ModifierType[] modifierTypes, Rarity[] rarities) {
            // Passing this makes the adapter's own onOperationCompleted receive the result list.
            ApiFactory.getInstance().getBlessListing(modifierTypes, rarities, this);
        }

        @Override
        public void onOperationCompleted(List<OtherShopInventoryListing> result) {
            super.onListReceived(result);
        }
    }
}
