/*
 * Shows the normal and arcane codebooks as two swipeable pages under a styled title strip.
 * onCreate inflates the pager layout, attaches the two-page adapter and then binds and styles the
 * indicator.
 */
package net.brisavia.codemon.codebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.TitlePageIndicator;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.help.HelpTopic;

public class CodebookWithArcaneActivity extends CodemonBaseBaseActivity {

	private TitlePageIndicator mIndicator;

	@Override
	public HelpTopic getHelpTopic() {
		return HelpTopic.Codebook;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.codebook_pager);

		CodebookWithArcaneAdapter codebookAdapter = new CodebookWithArcaneAdapter(getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(codebookAdapter);

		mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
		// The pager already has its adapter here, and the indicator reads it for the page count
		// and the titles it draws.
		mIndicator.setViewPager(pager);
		mIndicator.setSelectedBold(true);
		mIndicator.setSelectedColor(getResources().getColor(R.color.black));
		mIndicator.setTextColor(getResources().getColor(R.color.darkGray));
		mIndicator.setBackgroundResource(R.color.tab_bg_selected);
		// The strip uses the app-wide typeface, so its titles match the rest of the app's text.
		mIndicator.setTypeface(Application.getTypeface());
	}

	/**
	 * Exactly two pages: position 0 is the normal codebook and position 1 the arcane one.
	 */
	public class CodebookWithArcaneAdapter extends FragmentPagerAdapter {

		public CodebookWithArcaneAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 yields the arcane fragment; with getCount fixed at 2, only
			// position 1 reaches that branch.
			return position == 0 ? new CodebookFragment() : new CodebookArcaneFragment();
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles follow the same order as getItem, so each tab label names the fragment it
			// shows.
			return position == 0 ? getString(R.string.codemon_normal) : getString(R.string.codemon_arcane);
		}

	}
}
