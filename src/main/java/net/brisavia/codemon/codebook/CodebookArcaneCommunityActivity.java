/*
 * Pager activity whose pages are arcane community fragments, with each pager position folded into
 * an element index from 0 to 7.
 */
package net.brisavia.codemon.codebook;

import android.support.v4.app.Fragment;

public class CodebookArcaneCommunityActivity extends CodebookCommunityActivity
{

	@Override
	public Fragment createDetailFragment(final int element)
	{
		return CodebookArcaneCommunityFragment.newInstance(element % ELEMENT_COUNT);
	}
}
