/*
 * Shows the market hub screen and sends each tap to a specific shop activity. The activity
 * supplies only the fragment and the help topic, and it refreshes prices once the billing service
 * connects. The fragment wires its buttons in onViewCreated and starts a refresh of the spell,
 * aura and Codemon shop inventories. It recomputes the sold badge through updateMainViews after
 * each refresh finishes and on every resume. The badge reads sold counts from the three shop DAOs,
 * so it shows whatever those DAOs last stored.
 */
package net.brisavia.codemon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.base.CodemonBaseActivity;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.dao.AurasShopDao;
import net.brisavia.codemon.dao.CodemonShopDao;
import net.brisavia.codemon.dao.SpellsShopDao;
import net.brisavia.codemon.help.HelpTopic;
import net.brisavia.codemon.shops.AuraMarketActivity;
import net.brisavia.codemon.shops.CodebucksShopActivity;
import net.brisavia.codemon.shops.CodemonMarketActivity;
import net.brisavia.codemon.shops.CreditsShopActivity;
import net.brisavia.codemon.shops.ItemShopActivity;
import net.brisavia.codemon.shops.MyShopActivity;
import net.brisavia.codemon.shops.PotionShopActivity;
import net.brisavia.codemon.shops.SpellMarketActivity;
import net.brisavia.codemon.shops.billing.InAppBIllingHelper;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.tutorial.Tutorial;
import net.brisavia.codemon.tutorial.TutorialInfo;

public class ShoppingCenterActivity extends CodemonBaseActivity {

    @Override
    protected CodemonBaseFragment createMainFragment() {
        return new ShoppingCenterFragment();
    }

    /**
     * Passes the connected billing service on so that prices can be refreshed from it.
     */
    @Override
    protected void onBillingServiceConnected() {
        InAppBIllingHelper.updatePrices(getApplicationContext(), getBillingService());
    }

    @Override
    public HelpTopic getHelpTopic() {
        return HelpTopic.Market;
    }

    /**
     * Static nested fragment, so it holds no implicit reference to the outer activity and the
     * framework can recreate it on its own.
     */
    public static class ShoppingCenterFragment extends CodemonBaseFragment implements
            View.OnClickListener {

        @Override
        protected int getLayoutResId() {
            return R.layout.shoppipng_center_new;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // All ten clickable views share this fragment as their listener, and onClick tells
            // them apart by view id. A new button needs both a line here and a case there.
            findViewById(R.id.potionsShop).setOnClickListener(this);
            findViewById(R.id.codemonShop).setOnClickListener(this);
            findViewById(R.id.scrollsShop).setOnClickListener(this);
            findViewById(R.id.blessShop).setOnClickListener(this);
            findViewById(R.id.myShop).setOnClickListener(this);
            findViewById(R.id.tShirtShop).setOnClickListener(this);
            findViewById(R.id.itemsShop).setOnClickListener(this);
            findViewById(R.id.creditsShop).setOnClickListener(this);
            findViewById(R.id.credits).setOnClickListener(this);
            findViewById(R.id.codebucks).setOnClickListener(this);
            // Request up to date data from shops; the sold badge is recomputed as each one finishes.
            GenericListener refreshed = new GenericListener<Object>() {
                @Override
                public void onOperationCompleted(Object result) {
                    updateMainViews();
                }

                @Override
                public void onError(String message) {
                }
            };
            SpellsShopDao.refreshItems(getContext(), refreshed);
            AurasShopDao.refreshItems(getContext(), refreshed);
            CodemonShopDao.refreshItems(getContext(), refreshed);
        }

        @Override
        public void onResume() {
            super.onResume();
            updateMainViews();
            // The tutorial is marked completed right after show is called, without waiting for the
            // user to dismiss it.
            if (Tutorial.shouldDisplay(getContext(), TutorialInfo.MARKET)) {
                // The cast expects the host to be ShoppingCenterActivity; under any other activity
                // it throws ClassCastException.
                Tutorial.show(TutorialInfo.MARKET, (ShoppingCenterActivity) getActivity());
                TutorialInfo.MARKET.markAsCompleted(getBaseContext());
            }
        }

        @Override
        public void updateMainViews() {
            super.updateMainViews();
            int codemonSold = CodemonShopDao.getTotalSoldCount(getContext());
            int scrollSold = SpellsShopDao.getTotalSoldCount(getContext());
            int blessSold = AurasShopDao.getTotalSoldCount(getContext());
            // The badge only asks whether anything sold at all. For example, 2 Codemon, 0 scrolls
            // and 1 blessing give 3, which shows it. All zeros hide it with GONE, so it takes no
            // layout space.
            int totalSold = codemonSold + scrollSold + blessSold;
            if (totalSold > 0)
                findViewById(R.id.myShopBadge).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.myShopBadge).setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // The select sound plays on every click before dispatch, even for an id that no case
            // matches.
            SoundManager.playSound(GameEvent.Select);
            switch (v.getId()) {
                // The codebucks counter and tShirtShop both open the codebucks store. Only the two
                // purchase screens log an analytics event before starting.
                case R.id.codebucks:
                case R.id.tShirtShop:
                    GoogleAnalyticsTracker.getInstance().trackEvent("Buy Codebucks", "Market", "",
                            1);
                    startActivity(new Intent(getContext(), CodebucksShopActivity.class));
                    break;
                case R.id.credits:
                case R.id.creditsShop:
                    GoogleAnalyticsTracker.getInstance().trackEvent("Buy Credits", "Market", "", 1);
                    startActivity(new Intent(getContext(), CreditsShopActivity.class));
                    break;
                case R.id.potionsShop:
                    startActivity(new Intent(getContext(), PotionShopActivity.class));
                    break;
                case R.id.blessShop:
                    startActivity(new Intent(getContext(), AuraMarketActivity.class));
                    break;
                case R.id.scrollsShop:
                    startActivity(new Intent(getContext(), SpellMarketActivity.class));
                    break;
                case R.id.codemonShop:
                    startActivity(new Intent(getContext(), CodemonMarketActivity.class));
                    break;
                case R.id.myShop:
                    startActivity(new Intent(getContext(), MyShopActivity.class));
                    break;
                case R.id.itemsShop:
                    startActivity(new Intent(getContext(), ItemShopActivity.class));
                    break;
            }
        }
    }
}
