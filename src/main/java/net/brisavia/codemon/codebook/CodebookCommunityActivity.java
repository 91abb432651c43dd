/*
 * Hosts a ViewPager of element community pages under a title indicator. The adapter reports five
 * copies of the eight elements and maps every position back to an element modulo 8. It also
 * listens for page changes, setting the title and remembering the current element. onCreate reads
 * the starting element from the Intent, and onResume jumps to that element in the middle copy.
 * Because onActivityResult runs before onResume, a returning fragment can call
 * updateCurrentElement to change where the pager lands. Subclasses override createDetailFragment
 * to supply different page fragments.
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
import net.brisavia.codemon.help.HelpTopic;
import net.brisavia.codemon.tutorial.Tutorial;
import net.brisavia.codemon.tutorial.TutorialInfo;
import net.brisavia.codemon.util.ElementUtils;

public class CodebookCommunityActivity extends CodemonBaseBaseActivity
{
	public static final String ELEMENT_EXTRA = "extra.element.int";

	private static final int TIMES_REPEATED = 5;
	private static final int INITIAL_SHIFT = 2;
	protected static final int ELEMENT_COUNT = 8;

	/**
	 * Holds an element index from 0 to 7, not a raw pager position; onResume converts it back into
	 * a position.
	 */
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
			// Positions run from 0 to 39 and createDetailFragment reduces them modulo 8, so
			// position 13 gives element 5.
			return createDetailFragment(position);
		}

		// The elements are repeated so the pager can be scrolled in both directions
		@Override
		public int getCount()
		{
			return TIMES_REPEATED * ELEMENT_COUNT;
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
		public void onPageSelected(final int position)
		{
			String title = ElementUtils.getElementById(position % ELEMENT_COUNT);
			setTitle(title);

			mCurrentPosition = position % ELEMENT_COUNT;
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

		// Defaults to element 0 when the Intent carries no extra.
		mCurrentPosition = getIntent().getIntExtra(ELEMENT_EXTRA, 0);

		final TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setSelectedBold(true);
		indicator.setSelectedColor(getResources().getColor(R.color.black));
		indicator.setTextColor(getResources().getColor(R.color.darkGray));
		indicator.setBackgroundResource(R.color.tab_bg_selected);
		indicator.setTypeface(Application.getTypeface());
		// Once the indicator is attached to the pager, the listener is set on the indicator, which
		// passes the pager's page events on to the adapter.
		indicator.setOnPageChangeListener(adapter);

		// This generic title holds until a page selection replaces it with an element name.
		setTitle(getString(R.string.dashboard_codedeck));
	}

	public void updateCurrentElement(final int currentElement)
	{
		mCurrentPosition = currentElement;
	}

	@Override
	public HelpTopic getHelpTopic()
	{
		return HelpTopic.Community;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean handled;

		switch (item.getItemId())
		{
			case android.R.id.home:
				// Up navigation returns to CodeMonActivity; CLEAR_TOP removes any activities above
				// an existing CodeMonActivity in the task.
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
		// TIMES_REPEATED / 2 is 2, so element 3 lands on position 3 + 8 * 2 = 19, which leaves two
		// full copies on each side to swipe into.
		pager.setCurrentItem(mCurrentPosition + ELEMENT_COUNT * (TIMES_REPEATED / 2));

		if (Tutorial.shouldDisplay(this, TutorialInfo.CODEDECK_FAMILY))
		{
			Tutorial.show(TutorialInfo.CODEDECK_FAMILY, this);

			TutorialInfo.CODEDECK_FAMILY.markAsCompleted(getBaseContext());
		}
	}

	/**
	 * The base version builds normal community pages. The argument is a raw pager position from
	 * getItem, so it is reduced modulo 8 here.
	 */
	public Fragment createDetailFragment(final int element)
	{
		return CodebookCommunityFragment.newInstance(element % ELEMENT_COUNT);
	}
}
