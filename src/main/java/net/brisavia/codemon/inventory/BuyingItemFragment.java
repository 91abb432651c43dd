/*
 * Base screen for browsing other players' market offers of one item kind. The hosting activity's
 * intent names the modifier type and rarity, as set by ItemDetailDialog. A subclass creates the
 * adapter for those values, and the fragment reloads it and attaches it to the list handler.
 * Network completion is passed on to the list handler, and tapping a seller opens that player's
 * profile.
 */
package net.brisavia.codemon.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.brisavia.codemon.R;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.game.shop.OtherShopInventoryListing;
import net.brisavia.codemon.inventory.adapters.MarketInventoryItemsAdapter;
import net.brisavia.codemon.players.OtherProfileActivity;
import net.brisavia.codemon.shops.adapters.ProfileClickListener;
import net.brisavia.codemon.ui.NetworkedAdapterListener;
import net.brisavia.codemon.ui.ServerListHandler;

public abstract class BuyingItemFragment extends ShopBuyingFragment implements ProfileClickListener, NetworkedAdapterListener{

    /**
     * Created in onViewCreated and exposed to the superclass through getAdapter, which returns
     * null before then.
     */
    private MarketInventoryItemsAdapter<OtherShopInventoryListing> mAdapter;
    private ServerListHandler mListHandler;

    @Override
    protected int getLayoutResId() {
        return R.layout.list;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These keys must match what ItemDetailDialog writes; a missing extra makes valueOf throw
        // NullPointerException.
        ModifierType type = ModifierType.valueOf(getActivity().getIntent().getStringExtra("inventory.detail.modifiertype.string"));
        Rarity rarity = Rarity.valueOf(getActivity().getIntent().getStringExtra("inventory.detail.rarity.string"));

        // Assigned before reload so that a completion callback from the adapter finds the handler
        // set.
        mListHandler = (ServerListHandler) findViewById(R.id.list);

        // Called during onViewCreated, so a subclass implementation can use only the arguments and
        // the context.
        mAdapter = createAdapter(type, rarity);
        
        mAdapter.reload();
        mListHandler.setAdapter(mAdapter);
        mListHandler.setOnItemClickListener(this);

        prepareAndShowSpecialOffer();
    }
    
    protected abstract MarketInventoryItemsAdapter<OtherShopInventoryListing> createAdapter(ModifierType type, Rarity rarity);

    /**
     * final, so the superclass always works on the adapter created here.
     */
    @Override
    protected final MarketInventoryItemsAdapter<OtherShopInventoryListing> getAdapter() {
        return mAdapter;
    }

    /* (non-Javadoc)
     * @see net.brisavia.codemon.ui.NetworkedAdapterListener#onNetworkOperationCompleted(int)
     */
    @Override
    public void onNetworkOperationCompleted(int resultCode) {
        // Passes the adapter's result code on unchanged, so the list handler can update its state
        // for the finished request.
        mListHandler.onNetworkOperationCompleted(resultCode);
    }

    @Override
    public void onProfileItemClicked(String userName, long id) {
        // Opens the seller's profile, identified by both user name and numeric id.
        Intent i = new Intent(getContext(), OtherProfileActivity.class);
        i.putExtra("intent.extra.username", userName);
        i.putExtra("intent.extra.userid.long", id);

        startActivity(i);
    }
    
}
