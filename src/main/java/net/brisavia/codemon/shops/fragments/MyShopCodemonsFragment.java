/*
 * Shows the player's own shop listings of Codemons and supplies the Codemon-specific pieces that
 * MyShopBaseFragment asks for: the adapter, the network refresh, the picker used to choose a
 * Codemon to sell, loading the picked Codemon and the slot type. A refresh goes to CodemonShopDao,
 * and its callback reloads the adapter from local data and then updates the list and the host
 * activity. A long click on an unsold listing opens that Codemon's detail page, and any other long
 * click falls back to the normal item click.
 */
package net.brisavia.codemon.shops.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import net.brisavia.codemon.CodemonDetailActivity;
import net.brisavia.codemon.CodemonListActivity;
import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.SearchMode;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.dao.CodemonShopDao;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.SlotType;
import net.brisavia.codemon.game.shop.CodemonShopListing;
import net.brisavia.codemon.game.shop.CodemonShopListingImpl;
import net.brisavia.codemon.game.shop.MyShopListingItem;
import net.brisavia.codemon.inventory.MyShopBaseFragment;
import net.brisavia.codemon.inventory.SellingItemsListener;
import net.brisavia.codemon.shops.adapters.MyShopCodemonsAdapter;
import net.brisavia.codemon.shops.dialogs.BuySlotsDialog;
import net.brisavia.codemon.sound.SoundManager;

public class MyShopCodemonsFragment extends MyShopBaseFragment<Codemon>
                               implements AdapterView.OnItemLongClickListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base class has to set up the view first, because mList is used on the next line.
        super.onViewCreated(view, savedInstanceState);

        //Long-clicking opens "My Shop" item's codemon's detail page more directly
        mList.setOnItemLongClickListener(this);
    }

    @Override
    public void refresh() {
        // The refresh indicator is turned off on both the success and the error path, so it never
        // stays on after the DAO answers.
        displayRefreshing(true);

        CodemonShopDao.refreshItems(getContext(), new GenericListener<List<CodemonShopListingImpl>>(){

            @Override
            public void onOperationCompleted(List<CodemonShopListingImpl> result) {

                // The adapter re-reads the locally stored listings rather than using result, so
                // the DAO has already saved the fetched items by the time this runs.
                mAdapter.reloadFromLocal();

                // Passes the row count to the list, so it can show its loaded state, including an
                // empty shop.
                mList.onNetworkOperationCompleted(mAdapter.getCount());

                // getActivity() is null once the fragment is detached, hence the check; when
                // attached, the host must implement SellingItemsListener or this cast throws.
                final SellingItemsListener l = (SellingItemsListener) getActivity();
                if (l != null) {
                    l.updateSellAndOwnValues();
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
    protected MyShopCodemonsAdapter createAdapter() {
        return new MyShopCodemonsAdapter(getActivity());
    }

    @Override
    protected void startSellingFlow() {
        //Open Codemon selection list
        if (mAdapter.hasSlots()) {
            // The picker's answer comes back through onActivityResult with request code
            // SELECT_ITEM.
            Intent i = new Intent(getContext(), getListingActivityClass());
            i.putExtra("codemon.list.action", "action.select");

            //Filter out dead or challenging Codemons
            i.putExtra("codemon.list.filter.deadorchallenging", true);
            // The search mode is passed by enum name, so the picker only offers NormalOnly
            // Codemons.
            i.putExtra("codemon.list.filter.arcane.mode.string", SearchMode.NormalOnly.toString());

            startActivityForResult(i, SELECT_ITEM);
        } else {
            // With no free shop slot, the player is offered more slots instead of the picker.
            BuySlotsDialog dialog = new BuySlotsDialog(getCodemonActivity(), getSlotType(), this);
            dialog.show(this);
        }
    }

    @Override
    protected Class<? extends Activity> getListingActivityClass() {
        return CodemonListActivity.class;
    }

    @Override
    protected Codemon getItem(Bundle args) {
        // The id is read from the picker's result extras; the returned Codemon is loaded from the
        // content provider, not from the intent.
        final String id = args.getString("codemon.id");
        return Codemon.loadFromProvider(getContext(), id);
    }

    @Override
    protected SlotType getSlotType() {
        return SlotType.CodemonShop;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        //Will open item's codemon's detail page
        final MyShopListingItem item = getItem(position);
        // Sold listings and empty positions take the ordinary click path; only an unsold listing
        // has a Codemon worth opening.
        if ((item != null) && (!item.isSold())) {
            // The cast holds because this fragment's adapter holds Codemon shop listings.
            final Codemon codemon = ((CodemonShopListing) item).getCodemon();
            SoundManager.playSound(GameEvent.Select);
            Intent i = new Intent(getContext(), CodemonDetailActivity.class);
            i.putExtra("extras.codemon.id.string", codemon.getId());
            startActivity(i);
        } else {
            onItemClick(adapterView, view, position, id);
        }
        // Returning true consumes the long click, so the ordinary item click doesn't fire as well.
        return true;
    }

    @Override
    protected void refreshShop() {
        //Refresh codemon's shop
        CodemonShopDao.refreshItems(getContext(), null);
    }

}
