/*
 * Builds a two-tab screen for friends and foes. A TabsAdapter links a TabHost to a ViewPager and
 * creates FriendsFragment or FoesFragment pages from their classes. Each tab label is inflated
 * from a shared tab layout and given its own text.
 */
package net.brisavia.codemon.players.friends;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.ui.TabsAdapter;

public class FriendsAndBlockedActivity extends CodemonBaseBaseActivity{
	
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity);
		final TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);
		// setup must run on a TabHost found by id before any tab is added to it.
		tabHost.setup();
		mViewPager = (ViewPager)findViewById(R.id.pager);
		TabsAdapter tabsAdapter = new TabsAdapter(this, tabHost, mViewPager);
		LayoutInflater inflator = LayoutInflater.from(this);
		View friendsIndicator = inflator.inflate(R.layout.tab, null, false);
		setText(friendsIndicator, getString(R.string.tab_friends));
		View foesIndicator = inflator.inflate(R.layout.tab, null, false);
		setText(foesIndicator, getString(R.string.tab_foes));
		// Both tabs get the same empty Bundle as fragment arguments.
		Bundle args = new Bundle();
		tabsAdapter.addTab(tabHost.newTabSpec("friends").setIndicator(friendsIndicator), FriendsFragment.class, args);
		tabsAdapter.addTab(tabHost.newTabSpec("foes").setIndicator(foesIndicator), FoesFragment.class, args);
		// The typeface is applied after both tabs are added, so their indicator labels are
		// included.
		Application.setTypefaceToAllTextViews(tabHost);
		
		// Keep the soft keyboard hidden when the activity opens
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	private void setText(View root, String text) {
		((TextView)root.findViewById(R.id.tab_text)).setText(text);
	}
}
