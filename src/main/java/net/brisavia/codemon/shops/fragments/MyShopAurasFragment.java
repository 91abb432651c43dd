/*
 * The player's own aura shop screen. It builds a MyShopAurasAdapter and refreshes items through
 * AurasShopDao. It also rebuilds an AuraShopItem from a listing's enum-name extras and opens
 * BlessActivity for listings. After a successful refresh, the adapter reloads from local data, the
 * list receives its count, the indicator stops and the host updates its sell and own values.
 * Errors appear as a toast and in the list.
 */
package net.brisavia.codemon.shops.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import java.util.List;

import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.dao.AurasShopDao;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.game.SlotType;
import net.brisavia.codemon.game.shop.AuraShopItem;
import net.brisavia.codemon.game.shop.ShopInventoryItem;
import net.brisavia.codemon.inventory.BlessActivity;
import net.brisavia.codemon.inventory.MyShopBaseFragment;
import net.brisavia.codemon.inventory.SellingItemsListener;
import net.brisavia.codemon.shops.adapters.MyShopAurasAdapter;

public class MyShopAurasFragment extends MyShopBaseFragment<AuraShopItem> {

    @Override
    protected MyShopBaseFragment.SellingAdapter createAdapter() {
        return new MyShopAurasAdapter(getActivity());
    }

    @Override
    public void refresh() {
        displayRefreshing(true);
        // The listener's two callbacks are the only places the refreshing indicator is turned off.
        AurasShopDao.refreshItems(getContext(), new GenericListener<List<? extends ShopInventoryItem>>() {
            @Override
            public void onOperationCompleted(List<? extends ShopInventoryItem> result) {

                // The adapter reloads before its count is read, so the list receives the size of
                // the refreshed data.
                mAdapter.reloadFromLocal();

                mList.onNetworkOperationCompleted(mAdapter.getCount());

                displayRefreshing(false);

                // The callback can arrive after the fragment has been detached, hence the null
                // check, and the host must implement SellingItemsListener or the cast fails.
                if (getActivity() != null) {
                    ((SellingItemsListener) getActivity()).updateSellAndOwnValues();
                }
            }

            @Override
            public void onError(String message) {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

                mList.onError(message);

                displayRefreshing(false);
            }
        });
    }

    @Override
    protected Class<? extends Activity> getListingActivityClass() {
        return BlessActivity.class;
    }

    @Override
    protected AuraShopItem getItem(Bundle extras) {
        // Both extras must hold exact enum constant names, because valueOf throws
        // IllegalArgumentException for an unknown name and NullPointerException when an extra is
        // missing.
        String typeString = extras.getString("net.brisavia.codemon.modifiertype.string");
        String rarityString = extras.getString("net.brisavia.codemon.rarity.string");

        ModifierType type = ModifierType.valueOf(typeString);
        Rarity rarity = Rarity.valueOf(rarityString);

        return new AuraShopItem(rarity, type);
    }

    @Override
    protected SlotType getSlotType() {
        return SlotType.AuraShop;
    }

    @Override
    protected void refreshShop() {
        // Unlike refresh, no listener is passed, so this call itself does not reload the adapter,
        // update the list or touch the refreshing indicator.
        AurasShopDao.refreshItems(getContext(), null);
    }
}
