/*
 * Base for advanced inventory-item shop searches. Subclasses supply the result adapter and the
 * three rarity checkbox images, and onViewCreated binds them to the list and the checkboxes. The
 * search button reads the chosen type and checked rarities, reloads the list, asks the adapter to
 * search and hides the search panel. The search menu item slides that panel back in. Each
 * completed network operation updates the list and the host's credits display, so the host
 * activity must be an InventoryMarketActivity or the cast fails.
 */
package net.brisavia.codemon.shops.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.game.shop.OtherShopInventoryListing;
import net.brisavia.codemon.inventory.ShopBuyingFragment;
import net.brisavia.codemon.inventory.adapters.MarketInventoryItemsAdapter;
import net.brisavia.codemon.players.OtherProfileActivity;
import net.brisavia.codemon.shops.InventoryMarketActivity;
import net.brisavia.codemon.shops.adapters.InventoryItemSearchAdapter;
import net.brisavia.codemon.shops.adapters.ProfileClickListener;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.ImageCheckBox;
import net.brisavia.codemon.ui.ServerListHandler;

public abstract class InventoryItemAdvancedShopFragment extends ShopBuyingFragment implements View.OnClickListener, ProfileClickListener {

    private ServerListHandler mList;
    /**
     * Created once in onViewCreated and also returned by getAdapter, so the buying logic in the
     * superclass works on the same adapter the list displays.
     */
    private InventoryItemSearchAdapter mAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.shop_search;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        findViewById(R.id.shopSearchButton).setOnClickListener(this);

        // The adapter is created during view creation, so getAdapter returns null before
        // onViewCreated has run.
        mAdapter = createAdapter();

        mList = (ServerListHandler) findViewById(R.id.shopResultsList);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        // Reports size 1 before any search, while the adapter is still set up with no search
        // applied.
        mList.onNetworkOperationCompleted(1);

        // The array must hold at least three entries, and entries 0 to 2 go to the common,
        // uncommon and rare checkboxes in that order.
        int[] rarityImageResId = getRarityImageRes();

        ((ImageCheckBox) findViewById(R.id.shopSearchCommon)).setImageResource(rarityImageResId[0]);
        ((ImageCheckBox) findViewById(R.id.shopSearchUncommon)).setImageResource(rarityImageResId[1]);
        ((ImageCheckBox) findViewById(R.id.shopSearchRare)).setImageResource(rarityImageResId[2]);

        prepareAndShowSpecialOffer();
    }

    protected abstract InventoryItemSearchAdapter createAdapter();

    protected abstract int[] getRarityImageRes();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SoundManager.playSound(GameEvent.Select);

        // Items other than search return false without consulting the superclass, although the
        // select sound still plays.
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.menu_search:
                animateSearchTerms();
                result = true;
                break;
        }

        return result;
    }

    @Override
    public void onClick(View view) {
        SoundManager.playSound(GameEvent.Select);

        if (view.getId() == R.id.shopSearchButton) {
            Spinner typesSpinner = (Spinner) findViewById(R.id.shopSearchType);
            // The spinner's displayed text is turned into modifier types through
            // ModifierType.getByString with the view's context, and one selection may yield
            // several types.
            ModifierType[] modifierTypes = ModifierType.getByString(view.getContext(), typesSpinner.getSelectedItem().toString());

            Rarity[] rarities = getSelectedRarities();

            // The list is reset before the adapter starts the new search, whose results then
            // arrive through onNetworkOperationCompleted.
            mList.onReload();
            mAdapter.performNewSearch(modifierTypes, rarities);

            findViewById(R.id.shop_search_view).setVisibility(View.GONE);
        }
    }

    /**
     * Turns the checked boxes into rarities in the order common, uncommon, rare. For example,
     * common and rare checked gives COMMON and RARE. With no box checked, every Rarity value is
     * used, so an empty selection searches all rarities.
     */
    private Rarity[] getSelectedRarities() {
        boolean common = ((ImageCheckBox) findViewById(R.id.shopSearchCommon)).isChecked();
        boolean uncommon = ((ImageCheckBox) findViewById(R.id.shopSearchUncommon)).isChecked();
        boolean rare = ((ImageCheckBox) findViewById(R.id.shopSearchRare)).isChecked();

        List<Rarity> list = new ArrayList<>();

        if (common) {
            list.add(Rarity.COMMON);
        }

        if (uncommon) {
            list.add(Rarity.UNCOMMON);
        }

        if (rare) {
            list.add(Rarity.RARE);
        }

        Rarity[] rarities = list.size() == 0? Rarity.values(): list.toArray(new Rarity[list.size()]);
        return rarities;
    }

    @Override
    protected MarketInventoryItemsAdapter<OtherShopInventoryListing> getAdapter() {
        return mAdapter;
    }

    public void animateSearchTerms() {
        View filterLayout = findViewById(R.id.shop_search_view);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.animator.slide_down);
        filterLayout.startAnimation(animation);
        filterLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProfileItemClicked(String username, long userId) {
        SoundManager.playSound(GameEvent.Select);
        Intent i = new Intent(getContext(), OtherProfileActivity.class);
        i.putExtra("intent.extra.username", username);
        i.putExtra("intent.extra.userid.long", userId);

        startActivity(i);
    }

    @Override
    public void onNetworkOperationCompleted(int size) {
        // The list is updated first, and then the host activity refreshes the player's credits
        // after each completed operation.
        mList.onNetworkOperationCompleted(size);

        ((InventoryMarketActivity)getCodemonActivity()).updatePlayerCreditsInfo();
    }

    @Override
    public void onError(String message) {
        // The superclass handles the error first, and then the list handler receives the same
        // message.
        super.onError(message);

        mList.onError(message);
    }
}
