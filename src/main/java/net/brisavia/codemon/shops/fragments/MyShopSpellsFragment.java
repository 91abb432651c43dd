/*
 * Shows the player's own spell scroll listings and supplies the spell-specific parts of
 * MyShopBaseFragment: the adapter, refresh through SpellsShopDao, the scroll picker activity,
 * building a sale item from the picker's extras, and the slot type. The refresh sequence is the
 * same as for Codemons: show the indicator, reload the adapter from local data, report the count,
 * update the host activity and hide the indicator.
 */
package net.brisavia.codemon.shops.fragments;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;

import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.dao.SpellsShopDao;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.game.SlotType;
import net.brisavia.codemon.game.shop.ShopInventoryItem;
import net.brisavia.codemon.game.shop.SpellShopItem;
import net.brisavia.codemon.inventory.MyShopBaseFragment;
import net.brisavia.codemon.inventory.ScrollActivity;
import net.brisavia.codemon.inventory.SellingItemsListener;
import net.brisavia.codemon.shops.adapters.MyShopSpellsAdapter;

public class MyShopSpellsFragment extends MyShopBaseFragment<SpellShopItem> {

    @Override
    protected SellingAdapter createAdapter() {
        return new MyShopSpellsAdapter(getActivity());
    }

    @Override
    public void refresh() {
        //TODO refactor: remove code duplication from other MyShopXXXFragment classes
        displayRefreshing(true);

        SpellsShopDao.refreshItems(getContext(), new GenericListener<List<? extends ShopInventoryItem>>(){

            @Override
            public void onOperationCompleted(List<? extends ShopInventoryItem> result) {

                // As in the Codemon fragment, the result list is ignored and the adapter reloads
                // what the DAO stored locally.
                mAdapter.reloadFromLocal();

                mList.onNetworkOperationCompleted(mAdapter.getCount());

                // A detached fragment has no activity, so the sell and own totals are only updated
                // while attached.
                if (getActivity() != null) {
                    ((SellingItemsListener) getActivity()).updateSellAndOwnValues();
                }

                displayRefreshing(false);
            }

            @Override
            public void onError(String message) {
                mList.onError(message);
                displayRefreshing(false);
            }

        });
    }

    @Override
    protected Class<? extends Activity> getListingActivityClass() {
        // ScrollActivity is the activity class this fragment gives for choosing a scroll to sell.
        return ScrollActivity.class;
    }

    @Override
    protected SpellShopItem getItem(Bundle extras) {
        //Extract spell properties from the given extras
        final String typeString = extras.getString("net.brisavia.codemon.modifiertype.string");
        final String rarityString = extras.getString("net.brisavia.codemon.rarity.string");
        // valueOf needs the exact enum constant name; an unknown name throws
        // IllegalArgumentException and a missing extra throws NullPointerException.
        final ModifierType type = ModifierType.valueOf(typeString);
        final Rarity rarity = Rarity.valueOf(rarityString);

        // A spell sale item is identified only by rarity and modifier type, with no per-item id,
        // unlike a Codemon.
        return new SpellShopItem(rarity, type);
    }

    @Override
    protected SlotType getSlotType() {
        return SlotType.SpellShop;
    }

    @Override
    protected void refreshShop() {
        // With a null listener the shop data is refreshed without any UI callback.
        SpellsShopDao.refreshItems(getContext(), null);
    }

}
