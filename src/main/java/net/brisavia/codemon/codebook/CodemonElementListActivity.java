/*
 * Lists codemon by element in a pager that repeats the eight element pages so swiping feels
 * endless. Intent extras choose between two modes. With no secondary filter, the pages step
 * through the primary element, the action bar offers a sort list, and each page change reports the
 * current element back as the activity result. With a secondary filter, the primary element stays
 * fixed and the pages step through the secondary one. The search mode read from the intent goes to
 * every page's fragment.
 */
package net.brisavia.codemon.codebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.SupportFragmentCodemonUtil;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;

import com.viewpagerindicator.TitlePageIndicator;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.CodemonListFragment;
import net.brisavia.codemon.R;
import net.brisavia.codemon.SearchMode;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.ui.SortTypesAdapter;
import net.brisavia.codemon.util.ElementUtils;

public class CodemonElementListActivity extends CodemonBaseBaseActivity implements ActionBar.OnNavigationListener {

	public static final String EXTRA_FILTER_PRIMARY = "extra.element.int.primary.filter";
	public static final String EXTRA_FILTER_SECONDARY = "extra.element.int.secondary.filter";
	public static final String RETURN_CURRENT_ELEMENT = "extra.retrn.current.element";
	protected static final int ELEMENT_COUNT = 8;
	/**
	 * 8 elements times 5 copies gives 40 pages, numbered 0 to 39.
	 */
	private static final int TIMES_REPEATED = 5;
	/**
	 * Start in the third copy so there is room to swipe both ways: primary 3 opens page 3 + 8*2 =
	 * 19, with 19 pages to its left and 20 to its right.
	 */
	private static final int INITIAL_SHIFT = 2;

	protected int mPrimary;
	protected int mSecondary;
	SearchMode mSearchMode;
	private MyAdapter mAdapter;
	private SortTypesAdapter mSortingTypeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.codebook_pager);

		// getItem reads mPrimary, mSecondary and mSearchMode only when it is called, not when the
		// adapter is built.
		mAdapter = createAdapter();

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(mAdapter);

		// A missing extra falls back to ElementUtils.ALL; a missing secondary filter selects the
		// primary-element mode below.
		mPrimary = getIntent().getIntExtra(EXTRA_FILTER_PRIMARY, ElementUtils.ALL);
		mSecondary = getIntent().getIntExtra(EXTRA_FILTER_SECONDARY, ElementUtils.ALL);
		String modeString = getIntent().getStringExtra("codemon.list.filter.arcane.mode.string");
		if (modeString != null && modeString.length() > 0) {
			// Enum.valueOf throws IllegalArgumentException for a string that is not a SearchMode
			// name; a null or empty string gives SearchMode.All instead.
			mSearchMode = SearchMode.valueOf(modeString);
		} else {
			mSearchMode = SearchMode.All;
		}

		if (mSecondary == ElementUtils.ALL) {
			// Primary-element mode: the opening page shows the requested primary element, and the
			// sort list exists only in this mode.
			pager.setCurrentItem(mPrimary + ELEMENT_COUNT * INITIAL_SHIFT);
			ActionBar actionBar = getSupportActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

			// Adapter providing the sort types for the list navigation
			mSortingTypeAdapter = new SortTypesAdapter(this);
			// Assign the ActionBar's list listener
			actionBar.setListNavigationCallbacks(mSortingTypeAdapter, this);
		} else {
			// Secondary mode opens on the secondary element's page in the third copy, e.g.
			// secondary 5 gives page 21.
			pager.setCurrentItem(mSecondary + ELEMENT_COUNT * INITIAL_SHIFT);
		}

		TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setSelectedBold(true);
		indicator.setSelectedColor(getResources().getColor(R.color.black));
		indicator.setTextColor(getResources().getColor(R.color.darkGray));
		indicator.setBackgroundResource(R.color.tab_bg_selected);
		indicator.setTypeface(Application.getTypeface());
		// The indicator takes the pager's page-change events, so the adapter's listener is
		// registered on the indicator to receive them.
		indicator.setOnPageChangeListener(mAdapter);
	}

	/**
	 * onCreate calls this factory before the pager exists; an override can return its own
	 * MyAdapter subclass.
	 */
	protected MyAdapter createAdapter() {
		return new MyAdapter(getSupportFragmentManager());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Returning false keeps the options menu from being shown, even after the base class has
		// filled it.
		return false;
	}

	public class MyAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// position % 8 picks the element: in primary mode it is the primary filter with any
			// secondary, otherwise it is the secondary filter under the fixed primary. Example:
			// page 19 gives element 3.
			return mSecondary == ElementUtils.ALL ? CodemonListFragment.newInstance(position % ELEMENT_COUNT, ElementUtils.ALL, mSearchMode) : CodemonListFragment.newInstance(mPrimary, position % ELEMENT_COUNT, mSearchMode);
		}

		@Override
		public int getCount() {
			return ELEMENT_COUNT * TIMES_REPEATED;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles repeat with the pages, so pages 3, 11 and 19 all carry element 3's name.
			return ElementUtils.getElementById(position % ELEMENT_COUNT);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float pos, int pixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Only primary-element mode reports a result; secondary mode leaves the result
			// untouched.
			if (mSecondary == ElementUtils.ALL) {
				Intent i = new Intent();
				// The element of the page, 0 to 7. Each page change replaces the result, so the last
				// one wins.
				i.putExtra(RETURN_CURRENT_ELEMENT, position % ELEMENT_COUNT);
				setResult(RESULT_OK, i);
			}
		}
	}

	/**
	 * Fires only in primary-element mode, because only that branch creates mSortingTypeAdapter and
	 * sets list navigation.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		SortTypesAdapter.SortType type = mSortingTypeAdapter.getItem(itemPosition);
		// The chosen sort type is passed to the fragments held by the support fragment manager.
		SupportFragmentCodemonUtil.dispatchSortTypeChanged(getSupportFragmentManager(), type);

		return true;
	}

}
