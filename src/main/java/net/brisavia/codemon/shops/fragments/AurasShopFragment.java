/*
 * Lists aura shop entries in a server-backed list, using an adapter that takes images, overlays
 * and values from Aura's static lookups keyed by rarity and modifier type. The list is filled
 * once, when the view is created. Tapping an entry opens AuraListingActivity with the modifier
 * type and rarity passed as strings.
 */
package net.brisavia.codemon.shops.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.game.Aura;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.inventory.adapters.OnInventoryItemClickListener;
import net.brisavia.codemon.shops.AuraListingActivity;
import net.brisavia.codemon.shops.adapters.ShopAdapter;
import net.brisavia.codemon.ui.ServerListHandler;

public class AurasShopFragment extends CodemonBaseFragment implements OnInventoryItemClickListener {

    @Override
    protected int getLayoutResId() {
        return R.layout.list_no_ads;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        loadItems();
    }

    private void loadItems() {
        // The layout's list view must be a ServerListHandler, or this cast throws.
        ServerListHandler list = (ServerListHandler) findViewById(R.id.list);

        list.setDividerHeight(0);

        AurasShopAdapter adapter = new AurasShopAdapter(getContext());
        adapter.setOnItemClickListener(this);
        list.setAdapter(adapter);
        // No request is started in this method, so the handler is told right after the adapter is
        // set that an operation completed with size 1.
        list.onNetworkOperationCompleted(1);
    }

    @Override
    public void onInventoryItemClicked(ModifierType modifierType, Rarity rarity) {
        Intent i = new Intent(getContext(), AuraListingActivity.class);
        // Both extras carry toString values, so the receiving activity must read them under these
        // exact keys and parse them back.
        i.putExtra("inventory.detail.modifiertype.string", modifierType.toString());
        i.putExtra("inventory.detail.rarity.string", rarity.toString());
        startActivity(i);
    }

    public class AurasShopAdapter extends ShopAdapter {

        public AurasShopAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getImageDrawableResId(Rarity rarity) {
            return Aura.getImageDrawableResId(rarity);
        }

        @Override
        public Uri getContentUri() {
            // Returns null, so the adapter is given no content URI for its entries.
            return null;
        }

        @Override
        protected int getValue(ModifierType modifierType, Rarity rarity) {
            return Aura.getValue(modifierType, rarity);
        }

        @Override
        protected int getImageDrawableOverlayResId(Rarity rarity) {
            return Aura.getImageDrawableOverlayResId(rarity);
        }
    }
}
