/*
 * Supplies BuyingItemFragment with an adapter that lists other players' spell (scroll) offers for
 * one modifier type and rarity.
 */
package net.brisavia.codemon.inventory;

import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.game.shop.OtherShopInventoryListing;
import net.brisavia.codemon.inventory.adapters.BuyingScrollsAdapter;
import net.brisavia.codemon.inventory.adapters.MarketInventoryItemsAdapter;

public class BuyingScrollsFragment extends BuyingItemFragment {

    @Override
    protected MarketInventoryItemsAdapter<OtherShopInventoryListing> createAdapter(
            ModifierType type, Rarity rarity) {
        // The fragment is passed for both trailing arguments; it implements both
        // ProfileClickListener and NetworkedAdapterListener.
        return new BuyingScrollsAdapter(getContext(), rarity, type, this, this);
    }

}
