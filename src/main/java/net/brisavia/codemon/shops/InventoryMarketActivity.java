/*
 * Tabbed shop base activity. Subclasses pass a browse fragment class and a search fragment class,
 * which TabsAdapter turns into the two pages of a ViewPager linked to a TabHost. The selected tab
 * is saved to the default shared preferences in onPause and restored in onResume. The preference
 * key includes the concrete class name, so each shop subclass keeps its own tab. The header shows
 * the user's name, credits and Codebucks and is refreshed on every resume. Tapping the credits or
 * Codebucks value logs an analytics event and opens the matching store, and the search menu item
 * jumps to the search tab.
 */
package net.brisavia.codemon.shops;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.text.NumberFormat;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.inventory.SellingItemsListener;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.TabsAdapter;

/**
 * Shop with 2 tabs - Browse and Search
 */

public class InventoryMarketActivity extends CodemonBaseBaseActivity implements SellingItemsListener, View.OnClickListener {
  
  /**
   * The search page has index 1 because it is added second in onCreate.
   */
  private static final int SEARCH_TAB = 1;
  private TabHost mTabHost;
  private ViewPager mViewPager;

  /**
   * This is only a prefix: the activity's simple class name is appended, giving for example
   * pref.shop.tab.int.AuraMarketActivity.
   */
  private static final String PREF_SHOP_CURRENT_TAB = "pref.shop.tab.int.";
  
  private Class<? extends CodemonBaseFragment> mBrowseFragmentClass;
  private Class<? extends CodemonBaseFragment> mSearchFragmentClass;

  
  /**
   * Android creates activities through a no-argument constructor, so this class is used through
   * subclasses such as AuraMarketActivity whose constructor calls this one.
   */
  public InventoryMarketActivity(Class<? extends CodemonBaseFragment> browseFragmentClass, Class<? extends CodemonBaseFragment> searchFragmentClass) {
    mBrowseFragmentClass = browseFragmentClass;
    mSearchFragmentClass = searchFragmentClass;
  }

  @SuppressLint("InflateParams")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.shop_with_tabs);
    
    mTabHost = (TabHost) findViewById(android.R.id.tabhost);
    // setup must run before any tab is added to a TabHost obtained with findViewById.
    mTabHost.setup();

    mViewPager = (ViewPager) findViewById(R.id.pager);

    TabsAdapter tabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

    LayoutInflater inflator = LayoutInflater.from(this);
    View browseIndicator = inflator.inflate(R.layout.tab, null, false);
    ((TextView) browseIndicator.findViewById(R.id.tab_text)).setText(R.string.browse_shop);
    View searchIndicator = inflator.inflate(R.layout.tab, null, false);
    ((TextView) searchIndicator.findViewById(R.id.tab_text)).setText(R.string.search_shop);

    // Both tabs receive the same empty Bundle instance.
    final Bundle args = new Bundle();
    tabsAdapter.addTab(mTabHost.newTabSpec("browse").setIndicator(browseIndicator), mBrowseFragmentClass, args);
    tabsAdapter.addTab(mTabHost.newTabSpec("search").setIndicator(searchIndicator), mSearchFragmentClass, args);

    findViewById(R.id.credits).setOnClickListener(this);
    findViewById(R.id.codebucks).setOnClickListener(this);

  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.shop, menu);
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    SoundManager.playSound(GameEvent.Select);
    if (item.getItemId() == R.id.menu_search) {
      // When the search tab is already showing, the item falls through to the superclass handling.
      if (mTabHost.getCurrentTab() != SEARCH_TAB) {
        mViewPager.setCurrentItem(SEARCH_TAB);
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  
  @Override
  public void updateSellAndOwnValues() {
    // do nothing
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // Defaults to the browse tab, index 0, when no tab has been saved yet.
    int tab = PreferenceManager.getDefaultSharedPreferences(this).getInt(PREF_SHOP_CURRENT_TAB + getClass().getSimpleName(), 0);
    mViewPager.setCurrentItem(tab);
    updatePlayerCreditsInfo();
  }

  @Override
  public void onPause() {
    super.onPause();
    // commit writes synchronously, and the saved value is the TabHost's current tab index.
    SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
    e.putInt(PREF_SHOP_CURRENT_TAB + getClass().getSimpleName(), mTabHost.getCurrentTab());
    e.commit();
  }
  
  public void updatePlayerCreditsInfo() {
    LoggedInUser user = ApiFactory.getInstance().getLoggedInUser();
    ((TextView) findViewById(R.id.username)).setText(user.getUsername());
    NumberFormat nf = NumberFormat.getInstance();

    ((TextView) findViewById(R.id.credits)).setText(nf.format(user.getCredits()));
    ((TextView) findViewById(R.id.codebucks)).setText(nf.format(user.getCodebucks()));

  }
  
  public void onClick(View v) {
    SoundManager.playSound(GameEvent.Select);
    if (v.getId() == R.id.credits) {
      // The event label is the concrete activity's class name, and the value is 1.
      GoogleAnalyticsTracker.getInstance().trackEvent("Buy Credits", "Top banner", this.getClass().getSimpleName(), 1);
      startActivity(new Intent(getBaseContext(), CreditsShopActivity.class));
    } else if (v.getId() == R.id.codebucks) {
      GoogleAnalyticsTracker.getInstance().trackEvent("Buy Codebucks", "Top banner", this.getClass().getSimpleName(), 1);
      startActivity(new Intent(getBaseContext(), CodebucksShopActivity.class));
    }
  }
  
}
