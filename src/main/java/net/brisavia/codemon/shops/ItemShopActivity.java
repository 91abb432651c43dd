/*
 * Sells slot upgrades (double credits, battle slots, mystery battle slots and three shop slots) as
 * a tappable list inside a hosting activity. createAdapter builds the rows from the logged-in
 * user's state, and onItemClick turns a tapped row back into a SlotType, so the order of rows
 * there and the cases in the switch must stay in step. A chosen slot opens BuySlotsDialog with
 * this fragment as its listener. Its callbacks open a codebucks purchase when funds are short, and
 * refresh the header and rebuild the list after a purchase or dismissal, so the double-credits row
 * disappears once bought.
 */
package net.brisavia.codemon.shops;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.api.RemoteLoggedInUserInfo;
import net.brisavia.codemon.base.CodemonBaseActivity;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.dao.BattlesDao;
import net.brisavia.codemon.game.Challenge;
import net.brisavia.codemon.game.SlotType;
import net.brisavia.codemon.players.SimpleListItem;
import net.brisavia.codemon.shops.dialogs.BuyCodebucksDialog;
import net.brisavia.codemon.shops.dialogs.BuySlotsDialog;
import net.brisavia.codemon.shops.dialogs.DarkCodeboxPurchasedDialog;
import net.brisavia.codemon.ui.CustomFontSimpleAdapter;
import net.brisavia.codemon.ui.dialogs.TextWithOkDialog;

public class ItemShopActivity extends CodemonBaseActivity {

    /**
     * Hands the hosting activity a new fragment on each call, so no listing state carries over
     * between calls.
     */
    @Override
    protected Fragment createMainFragment() {
        return ItemShopFragment.newInstance();
    }
    
    /**
     * Besides handling list taps, receives BuySlotsDialog's callbacks: onMoreCodebucksNeeded when
     * the balance is too low and onPurchaseCompleted after a successful buy.
     */
    public static class ItemShopFragment extends CodemonBaseFragment implements AdapterView.OnItemClickListener,
            BuySlotsDialog.CreditsListener {

        /**
         * Replaced on every createAdapter call, so it always matches the rows built at the latest
         * refresh rather than the first one.
         */
        private CustomFontSimpleAdapter mAdapter;

        public static CodemonBaseFragment newInstance() {
            return new ItemShopFragment();
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.market;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // The list gets its rows before the click listener is attached and the header is
            // refreshed; the offer id below is passed unchanged to the base fragment.
            createAdapter();
            ListView list = (ListView) findViewById(R.id.marketListing);
            list.setOnItemClickListener(this);
            updateMainViews();
            prepareAndShowSpecialOffer("YOUR_SPECIAL_OFFER_ID");
        }

        /**
         * Reads the logged-in user again on each call, so a refresh after buying double credits
         * drops that row. The list then has five or six rows, and their positions are what
         * onItemClick decodes.
         */
        private void createAdapter() {
            ListView list = (ListView) findViewById(R.id.marketListing);
            List<SimpleListItem> marketListing = new ArrayList<SimpleListItem>();

            // Fill market
            LoggedInUser user = ApiFactory.getInstance().getLoggedInUser();
            // When the user already owns double credits, CodemonBattle moves up to row 0 and every
            // later row shifts up by one.
            if (!user.hasDoubleCredits()) {
                marketListing.add(createItem(SlotType.DoubleCreditsForever));
            }
            marketListing.add(createItem(SlotType.CodemonBattle));
            marketListing.add(createItem(SlotType.CodemonMysteryBattle));

            marketListing.add(createItem(SlotType.CodemonShop));
            marketListing.add(createItem(SlotType.AuraShop));
            marketListing.add(createItem(SlotType.SpellShop));

            // Keys pair with view ids by index: image to marketImage, text to marketName, subtext
            // to marketDescription and badge to marketPrice, so the price is shown through the
            // badge field.
            String[] from = new String[] { "image", "text", "subtext", "badge" };
            mAdapter = new CustomFontSimpleAdapter(
                    getContext(),
                    marketListing,
                    R.layout.market_list_item_codebucks,
                    from,
                    new int[] { R.id.marketImage, R.id.marketName, R.id.marketDescription, R.id.marketPrice });
            list.setAdapter(mAdapter);
        }

        /**
         * The description is always left empty; the slot's price fills the last field, which the
         * adapter maps to the price view.
         */
        private SimpleListItem createItem(SlotType type) {
            return new SimpleListItem(type.getShopDrawable(), type.getItemShopString(getContext()), "",
                    type.getPrice());
        }

        /**
         * Undoes the row shift made in createAdapter. For example, with double credits already
         * owned, tapping row 0 gives realPos 1 and so CodemonBattle.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stays in effect when realPos matches no case, so an unexpected position still opens
            // a battle-slot purchase.
            SlotType slotType = SlotType.CodemonBattle;

            // The double credits item is not listed when the user already has it,
            // so offset item number
            int realPos = position;
            LoggedInUser user = ApiFactory.getInstance().getLoggedInUser();
            if (user.hasDoubleCredits()) {
                realPos++;
            }

            switch (realPos) {
                case 0:
                    slotType = SlotType.DoubleCreditsForever;
                    break;
                case 1:
                    slotType = SlotType.CodemonBattle;
                    break;
                case 2:
                    slotType = SlotType.CodemonMysteryBattle;
                    // Forbid purchasing of mystery slots when all
                    // codeboxes are already mystery ones
                    if (user.getTotalCodeboxes() == user.getNumMysteryCodeboxes()) {
                        TextWithOkDialog dialog = new TextWithOkDialog(getCodemonActivity());
                        dialog.setTitle(R.string.dark_codebox_error);
                        dialog.setMessage(R.string.dark_codebox_all_codeboxes_are_dark);
                        dialog.show(this);
                        return;
                    }
                    // Forbid purchasing of mystery slots when all
                    // normal codeboxes are in use
                    List<Challenge> battles = BattlesDao.getMyChallenges(getContext());
                    int numNormalSlotsAvailable = user.getNumNormalCodeboxes();
                    for (Challenge b : battles) {
                        if (!b.isMystery()) {
                            numNormalSlotsAvailable--;
                        }
                    }
                    if (numNormalSlotsAvailable <= 0) {
                        TextWithOkDialog dialog = new TextWithOkDialog(getCodemonActivity());
                        dialog.setTitle(R.string.dark_codebox_error);
                        dialog.setMessage(R.string.dark_codebox_all_codeboxes_used);
                        dialog.show(this);
                        return;
                    }
                    break;
                case 3:
                    slotType = SlotType.CodemonShop;
                    break;
                case 4:
                    slotType = SlotType.AuraShop;
                    break;
                case 5:
                    slotType = SlotType.SpellShop;
                    break;
                default:
                    break;
            }

            // Passing this as the listener routes the dialog's purchase callbacks back into this
            // fragment.
            BuySlotsDialog dialog = new BuySlotsDialog(getCodemonActivity(), slotType, this);
            dialog.show(this);
        }

        @Override
        public void onMoreCodebucksNeeded(int totalPrice) {
            BuyCodebucksDialog dialog = new BuyCodebucksDialog(getCodemonActivity(), totalPrice);
            dialog.show(this);
        }

        @Override
        public void onDismissed() {
            super.onDismissed();
            updateMainViews();
            createAdapter();
        }

        @Override
        public void onPurchaseCompleted(RemoteLoggedInUserInfo user, SlotType slotType) {
            if (slotType == SlotType.CodemonMysteryBattle) {
                DarkCodeboxPurchasedDialog dialog = new DarkCodeboxPurchasedDialog(getActivity());
                dialog.show(this);
            }
            updateMainViews();
            createAdapter();
        }
    }
}
