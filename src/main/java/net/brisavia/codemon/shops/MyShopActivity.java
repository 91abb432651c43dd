/*
 * Runs the user's own shop as three tabs (auras, spells and codemons) paged through a ViewPager by
 * TabsAdapter. A header shows the username, credits and codebucks, and each tab carries a badge
 * with its item type's total sold count from the matching DAO. The tab index is saved to
 * preferences in onPause and restored in onCreate. Resuming refreshes the badges and shows the
 * shop tutorial once. Tapping the credits or codebucks amount opens the matching purchase screen.
 */
package net.brisavia.codemon.shops;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.text.NumberFormat;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.CodeMonRemoteApi;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.dao.AurasShopDao;
import net.brisavia.codemon.dao.CodemonShopDao;
import net.brisavia.codemon.dao.SpellsShopDao;
import net.brisavia.codemon.inventory.SellingItemsListener;
import net.brisavia.codemon.shops.fragments.MyShopAurasFragment;
import net.brisavia.codemon.shops.fragments.MyShopCodemonsFragment;
import net.brisavia.codemon.shops.fragments.MyShopSpellsFragment;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.tutorial.Tutorial;
import net.brisavia.codemon.tutorial.TutorialInfo;
import net.brisavia.codemon.ui.TabsAdapter;
import net.brisavia.codemon.util.NotificationUtils;

public class MyShopActivity extends CodemonBaseBaseActivity implements SellingItemsListener, View.OnClickListener {

    /**
     * Preference key for the tab index: written in onPause and read in onCreate, where it defaults
     * to 0, the blessings tab.
     */
    private static final String PREF_LAST_TAB_MYSHOP = "pref.lasttab.myshop.int";

    private TabHost mTabHost;
    /**
     * The indicator views are kept as fields so updateCounters can set their badges after the tabs
     * are built.
     */
    private View mScrollsIndicator;
    private View mBlessIndicator;

    private View mCodemonIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_with_tabs);
        // Setup tabs
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        TabsAdapter tabsAdapter = new TabsAdapter(this, mTabHost, viewPager);
        LayoutInflater inflator = LayoutInflater.from(this);

        // Setup scrolls tab
        mScrollsIndicator = inflator.inflate(R.layout.tab, null, false);
        setText(mScrollsIndicator, getString(R.string.myshop_scrolls));
        // Bless tab
        mBlessIndicator = inflator.inflate(R.layout.tab, null, false);
        setText(mBlessIndicator, getString(R.string.myshop_blessings));
        // Set codemons title
        mCodemonIndicator = inflator.inflate(R.layout.tab, null, false);
        setText(mCodemonIndicator, getString(R.string.myshop_codemons));
        // The same empty Bundle is given to all three tabs.
        Bundle args = new Bundle();
        // The order of addTab sets the tab indexes: blessings 0, scrolls 1, codemons 2. The saved
        // last-tab value depends on this order.
        tabsAdapter.addTab(mTabHost.newTabSpec("bless").setIndicator(mBlessIndicator), MyShopAurasFragment.class,
                args);
        tabsAdapter.addTab(mTabHost.newTabSpec("scrolls").setIndicator(mScrollsIndicator), MyShopSpellsFragment.class,
                args);
        tabsAdapter.addTab(mTabHost.newTabSpec("codemons").setIndicator(mCodemonIndicator),
                MyShopCodemonsFragment.class, args);

        // Clear sold notification and restore tab
        NotificationUtils.clearShopNotifications(getBaseContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int lastTab = prefs.getInt(PREF_LAST_TAB_MYSHOP, 0);
        // The saved index is applied to the pager, which moves the visible page to the last tab
        // used.
        viewPager.setCurrentItem(lastTab);

        updateMainViews();

        // Runs after all tabs are added, so their indicator texts also get the custom typeface.
        Application.setTypefaceToAllTextViews(mTabHost);

        // Top banner listeners
        findViewById(R.id.credits).setOnClickListener(this);
        findViewById(R.id.codebucks).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateCounters();
        // The tutorial is marked completed right after it is shown, so it appears on one resume
        // only.
        if (Tutorial.shouldDisplay(this, TutorialInfo.MY_SHOP)) {
            Tutorial.show(TutorialInfo.MY_SHOP, this);
            TutorialInfo.MY_SHOP.markAsCompleted(getBaseContext());
        }
    }

    /**
     * A count of 0 or less hides the badge with INVISIBLE rather than GONE, so the tab keeps its
     * layout; a count of 3 shows "3".
     */
    private void setCounter(View root, int count) {
        TextView tv = (TextView) root.findViewById(R.id.tab_badge);
        if (count > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.valueOf(count));
        } else {
            tv.setVisibility(View.INVISIBLE);
        }
        root.invalidate();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Save current tab
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Saves the TabHost's current tab index; commit writes it synchronously before the pause
        // finishes.
        editor.putInt(PREF_LAST_TAB_MYSHOP, mTabHost.getCurrentTab());
        editor.commit();

    }

    private void updateMainViews() {
        // Update user details
        CodeMonRemoteApi api = ApiFactory.getInstance();
        LoggedInUser user = api.getLoggedInUser();

        ((TextView) findViewById(R.id.username)).setText(user.getUsername());

        NumberFormat nf = NumberFormat.getInstance();
        ((TextView) findViewById(R.id.credits)).setText(nf.format(user.getCredits()));

        ((TextView) findViewById(R.id.codebucks)).setText(nf.format(user.getCodebucks()));
    }

    private void setText(View root, String string) {
        ((TextView) root.findViewById(R.id.tab_text)).setText(string);
    }

    @Override
    public void updateSellAndOwnValues() {
        updateMainViews();
        updateCounters();
    }

    /**
     * Each DAO reports a total for its own item type, and each count goes to the matching tab
     * badge: codemons, blessings (auras) or scrolls (spells).
     */
    private void updateCounters() {
        int codemonSold = CodemonShopDao.getTotalSoldCount(this);
        int scrollSold = SpellsShopDao.getTotalSoldCount(this);
        int blessSold = AurasShopDao.getTotalSoldCount(this);
        setCounter(mCodemonIndicator, codemonSold);
        setCounter(mBlessIndicator, blessSold);
        setCounter(mScrollsIndicator, scrollSold);

    }

    @Override
    public void onClick(View v) {
        SoundManager.playSound(GameEvent.Select);
        // The view id picks the destination; each tap logs an analytics event labelled with this
        // class's simple name and a value of 1.
        if (v.getId() == R.id.credits) {
            GoogleAnalyticsTracker.getInstance().trackEvent("Buy Credits", "Top banner", this.getClass().getSimpleName(), 1);
            startActivity(new Intent(getBaseContext(), CreditsShopActivity.class));
        } else if (v.getId() == R.id.codebucks) {
            GoogleAnalyticsTracker.getInstance().trackEvent("Buy Codebucks", "Top banner", this.getClass().getSimpleName(), 1);
            startActivity(new Intent(getBaseContext(), CodebucksShopActivity.class));
        }
    }
}
