/*
 * Shows a fixed shop list of spell scrolls, with no request to a server. Each row's price comes
 * from Spell.getValue and its rarity overlay from Spell. Tapping a row opens SpellListingActivity
 * for that modifier type and rarity.
 */
package net.brisavia.codemon.shops.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.game.Spell;
import net.brisavia.codemon.inventory.adapters.OnInventoryItemClickListener;
import net.brisavia.codemon.shops.SpellListingActivity;
import net.brisavia.codemon.shops.adapters.ShopAdapter;
import net.brisavia.codemon.ui.ServerListHandler;

public class SpellsShopFragment extends CodemonBaseFragment implements OnInventoryItemClickListener {

    @Override
    protected int getLayoutResId() {
        return R.layout.list_no_ads;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this fragment as having options menu items before the list is filled.
        setHasOptionsMenu(true);
        loadScrolls();
    }

    private void loadScrolls() {
        ServerListHandler list = (ServerListHandler) findViewById(R.id.list);
        // Rows are drawn with no divider between them.
        list.setDividerHeight(0);
        ShopAdapter scrollAdapter = new SpellsShopAdapter(getContext());
        scrollAdapter.setOnItemClickListener(this);
        list.setAdapter(scrollAdapter);
        // The list is told loading is done straight away, with a count of 1, because the rows come
        // from the adapter, not from a network reply.
        list.onNetworkOperationCompleted(1);
    }

    @Override
    public void onInventoryItemClicked(ModifierType type, Rarity rarity) {
        Intent i = new Intent(getContext(), SpellListingActivity.class);
        // Both values are sent by enum name, so the receiving activity can rebuild them with
        // valueOf.
        i.putExtra("inventory.detail.modifiertype.string", type.toString());
        i.putExtra("inventory.detail.rarity.string", rarity.toString());
        startActivity(i);
    }

    public class SpellsShopAdapter extends ShopAdapter {

        public SpellsShopAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getImageDrawableResId(Rarity r) {
            // Every rarity shares this one background; rarity shows only through the overlay.
            return R.drawable.scroll_bg;
        }

        @Override
        public Uri getContentUri() {
            //Not needed for shop scroll list
            return null;
        }

        @Override
        protected int getValue(ModifierType value, Rarity rarity) {
            // The price shown for each row is the spell's value for that type and rarity.
            return Spell.getValue(value, rarity);
        }

        @Override
        protected int getImageDrawableOverlayResId(Rarity r) {
            return Spell.getImageDrawableOverlayResId(r);
        }
    }


}
