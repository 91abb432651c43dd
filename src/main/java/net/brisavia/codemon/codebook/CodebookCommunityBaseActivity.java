/*
 * Same pager of element community pages as CodebookCommunityActivity, except that its adapter
 * always builds normal CodebookCommunityFragment pages and offers no factory hook. Pages are five
 * repeats of eight elements, and each position maps to its element modulo 8. Selecting a page sets
 * the activity title and records the element. onCreate reads the starting element from the Intent.
 * onResume then moves the pager to that element's middle copy, after any updateCurrentElement call
 * made by a returning fragment.
 */
package net.brisavia.codemon.codebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.viewpagerindicator.TitlePageIndicator;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.CodeMonActivity;
import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.tutorial.Tutorial;
import net.brisavia.codemon.tutorial.TutorialInfo;
import net.brisavia.codemon.util.ElementUtils;

public class CodebookCommunityBaseActivity extends CodemonBaseBaseActivity
{
	/**
	 * Same key string as CodebookCommunityActivity.ELEMENT_EXTRA, so callers and fragments can use
	 * either constant interchangeably.
	 */
	public static final String ELEMENT_EXTRA = "extra.element.int";

	private static final int TIMES_REPEATED = 5;
	private static final int INITIAL_SHIFT = 2;
	private static final int ELEMENT_COUNT = 8;

	private TitlePageIndicator mIndicator;
	private int mCurrentPosition;

	public class MyAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener
	{
		public MyAdapter(final FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(final int position)
		{
			// Position 27 gives element 27 % 8 = 3.
			return CodebookCommunityFragment.newInstance(position % ELEMENT_COUNT);
		}

		// The elements are repeated so the pager can be scrolled in both directions
		@Override
		public int getCount()
		{
			// Five copies of eight elements give 40 pages.
			return TIMES_REPEATED * ELEMENT_COUNT;
		}

		@Override
		public void onPageSelected(final int position)
		{
			String title = ElementUtils.getElementById(position % ELEMENT_COUNT);
			setTitle(title);

			// Only the element index is kept; onResume rebuilds a middle-copy position from it.
			mCurrentPosition = position % ELEMENT_COUNT;
		}

		@Override
		public void onPageScrollStateChanged(final int state)
		{
		}

		@Override
		public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
		{
		}

		@Override
		public CharSequence getPageTitle(final int position)
		{
			return ElementUtils.getElementById(position % ELEMENT_COUNT);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.codebook_pager);

		MyAdapter adapter = new MyAdapter(getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		// Defaults to element 0 when the Intent has no element extra.
		mCurrentPosition = getIntent().getIntExtra(ELEMENT_EXTRA, 0);

		mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(pager);
		mIndicator.setSelectedBold(true);
		mIndicator.setSelectedColor(getResources().getColor(R.color.black));
		mIndicator.setTextColor(getResources().getColor(R.color.darkGray));
		mIndicator.setBackgroundResource(R.color.tab_bg_selected);
		mIndicator.setTypeface(Application.getTypeface());
		mIndicator.setOnPageChangeListener(adapter);

		setTitle(getString(R.string.dashboard_codedeck));
	}

	/**
	 * Called from CodebookCommunityBaseFragment.onActivityResult; the value takes effect when
	 * onResume next moves the pager.
	 */
	public void updateCurrentElement(final int currentElement)
	{
		mCurrentPosition = currentElement;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean handled;

		switch (item.getItemId())
		{
			case android.R.id.home:
				Intent i = new Intent(this, CodeMonActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				handled = true;
				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Start in the middle copy of the repeated elements
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// Element 7 lands on 7 + 8 * 2 = 23, the middle of the five copies.
		pager.setCurrentItem(mCurrentPosition + ELEMENT_COUNT * (TIMES_REPEATED / 2));

		if (Tutorial.shouldDisplay(this, TutorialInfo.CODEDECK_FAMILY))
		{
			Tutorial.show(TutorialInfo.CODEDECK_FAMILY, this);

			TutorialInfo.CODEDECK_FAMILY.markAsCompleted(getBaseContext());
		}
	}
}
