/*
 * Supplies the arcane data sources for the shared community grid. Each override passes the primary
 * and secondary element pair to an arcane lookup in CodemonDao or CodemonUtils. The base
 * fragment's onViewCreated calls these hooks to fill its eight race cells. Tapped cells open a
 * list tagged with the ArcaneOnly search mode.
 */
package net.brisavia.codemon.codebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import net.brisavia.codemon.SearchMode;
import net.brisavia.codemon.dao.CodemonDao;
import net.brisavia.codemon.util.CodemonUtils;

public class CodebookArcaneCommunityFragment extends CodebookCommunityBaseFragment implements View.OnClickListener
{
	/**
	 * The element is stored under CodebookCommunityActivity.ELEMENT_EXTRA, whose key string
	 * matches the CodebookCommunityBaseActivity.ELEMENT_EXTRA key that the base fragment reads, so
	 * onViewCreated finds it in the arguments instead of falling back to the activity Intent.
	 */
	public static Fragment newInstance(final int element)
	{
		Fragment f = new CodebookArcaneCommunityFragment();

		// Create new arguments object
		Bundle args = new Bundle();
		args.putInt(CodebookCommunityActivity.ELEMENT_EXTRA, element);

		f.setArguments(args);

		return f;
	}

	@Override
	protected int getNumCodemons(final int primary)
	{
		return CodemonDao.getNumArcaneCodemonsOfRaceByMainElement(getContext(), primary);
	}

	@Override
	protected boolean isRaceKnown(final int primary, final int secondary)
	{
		return CodemonUtils.isArcaneRaceKnown(getContext(), primary, secondary);
	}

	@Override
	protected Bitmap getRaceImage(final int primary, final int secondary)
	{
		return CodemonUtils.getArcaneRaceImage(primary, secondary, false);
	}

	@Override
	protected boolean hasEpicCodemonOfRace(final int primary, final int secondary)
	{
		return CodemonDao.hasEpicArcaneCodemonsOfRaceByElements(getContext(), primary, secondary);
	}

	@Override
	protected boolean hasCodemonsOfRace(final int primary, final int secondary)
	{
		return CodemonDao.hasCodemonsOfArcaneRaceByElements(getContext(), primary, secondary);
	}

	@Override
	protected CharSequence getRaceName(final int primary, final int secondary)
	{
		return CodemonUtils.getArcaneRaceName(getContext(), primary, secondary);
	}

	/**
	 * The base fragment sends this mode's toString as the list filter extra whenever a race cell
	 * or the central button is tapped.
	 */
	@Override
	protected SearchMode getArcaneMode()
	{
		return SearchMode.ArcaneOnly;
	}
}
