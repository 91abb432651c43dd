/*
 * Tabbed inventory screen in which a TabHost and a ViewPager are kept in step by TabsAdapter. It
 * shows aura, spell and potion fragments, and it remembers the selected tab across visits in
 * default shared preferences.
 */
package net.brisavia.codemon;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.inventory.AurasInventoryFragment;
import net.brisavia.codemon.inventory.PotionsFragment;
import net.brisavia.codemon.inventory.SpellsInventoryFragment;
import net.brisavia.codemon.ui.TabsAdapter;

public class InventoryActivity extends CodemonBaseBaseActivity {

	/**
	 * Stores the last selected page index. It is written in onPause and read at the end of
	 * onCreate.
	 */
	private static final String PREF_INVENTORY_TAB_POSITION = "pref.inventory.tab.position.int";

	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity);

		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		mViewPager = (ViewPager) findViewById(R.id.pager);

		TabsAdapter tabsAdapter = new TabsAdapter(this, tabHost, mViewPager);

		LayoutInflater inflator = LayoutInflater.from(this);
		View spellsIndicator = inflator.inflate(R.layout.tab, null, false);
		setText(spellsIndicator, getString(R.string.spells));

		View aurasIndicator = inflator.inflate(R.layout.tab, null, false);
		setText(aurasIndicator, getString(R.string.auras));

		View potionsIndicator = inflator.inflate(R.layout.tab, null, false);
		setText(potionsIndicator, getString(R.string.shop_potions));

		// The same args bundle, carrying the incoming action extra (possibly null), is given to
		// all three tab fragments.
		String action = getIntent().getStringExtra(
				"params.inventory.action");
		Bundle args = new Bundle();
		args.putString("params.inventory.action", action);

		// Pages are added in the order auras, spells, potions, so the stored index refers to this
		// order and not to the order the indicators were inflated.
		tabsAdapter.addTab(tabHost.newTabSpec("blessings").setIndicator(
				aurasIndicator), AurasInventoryFragment.class, args);
		tabsAdapter.addTab(tabHost.newTabSpec("scrolls").setIndicator(
				spellsIndicator), SpellsInventoryFragment.class, args);
		tabsAdapter.addTab(tabHost.newTabSpec("potions").setIndicator(
				potionsIndicator), PotionsFragment.class, args);

		// Applied after all tabs exist so that every indicator's text view gets the typeface.
		Application.setTypefaceToAllTextViews(tabHost);

		// Defaults to the first tab, auras, when no position has been saved yet.
		int tabPosition = PreferenceManager.getDefaultSharedPreferences(this)
				.getInt(PREF_INVENTORY_TAB_POSITION, 0);

		mViewPager.setCurrentItem(tabPosition);
	}

	private void setText(View root, String text) {
		TextView t = (TextView) root.findViewById(R.id.tab_text);
		t.setText(text);
	}

	@Override
	protected void onPause() {
		super.onPause();

		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		// Saved on every pause, so returning to the screen reopens whichever tab was last visible.
		editor.putInt(PREF_INVENTORY_TAB_POSITION, mViewPager.getCurrentItem());
		editor.commit();
	}

}
