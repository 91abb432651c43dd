/*
 * Normal, non-arcane community page. It builds the shared eight-cell grid through the base class,
 * then shows the primary element's image in the centre. The central button is enabled only when
 * codemons of that main element exist. The remaining overrides pass the element pair to the
 * non-arcane CodemonDao and CodemonUtils lookups and tag list searches as NormalOnly.
 */
package net.brisavia.codemon.codebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import net.brisavia.codemon.R;
import net.brisavia.codemon.SearchMode;
import net.brisavia.codemon.dao.CodemonDao;
import net.brisavia.codemon.util.CodemonUtils;
import net.brisavia.codemon.util.ElementUtils;

public class CodebookCommunityFragment extends CodebookCommunityBaseFragment implements View.OnClickListener
{
	/**
	 * The element goes into the fragment arguments, where the base onViewCreated reads it.
	 */
	public static Fragment newInstance(final int element)
	{
		Fragment f = new CodebookCommunityFragment();

		// Create new arguments object
		Bundle args = new Bundle();
		args.putInt(CodebookCommunityActivity.ELEMENT_EXTRA, element);

		f.setArguments(args);

		return f;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState)
	{
		// Must run first, because the base call sets mElement and attaches the central button's
		// listener, which the code below then enables or disables.
		super.onViewCreated(view, savedInstanceState);

		View central = findViewById(R.id.buttonCentral);

		// Show the element image in the center
		int elementResId = ElementUtils.getElementDrawable(mElement);
		ImageView centralImage = (ImageView) findViewById(R.id.codedeck_image_central);
		centralImage.setImageResource(elementResId);

		int numCodemons = getNumCodemons(mElement);

		// With zero codemons of the main element, the button is disabled and its image greyed, so
		// the base class's list listener cannot fire.
		if (numCodemons > 0)
		{
			central.setEnabled(true);
			centralImage.setColorFilter(null);
		}
		else
		{
			central.setEnabled(false);
			centralImage.setColorFilter(mBlackAndWhiteColorFilter);
		}
	}

	@Override
	protected Bitmap getRaceImage(final int primary, final int secondary)
	{
		return CodemonUtils.getRaceImage(primary, secondary, false);
	}

	@Override
	protected boolean hasEpicCodemonOfRace(final int primary, final int secondary)
	{
		return CodemonDao.hasEpicCodemonsOfRaceByElements(getContext(), primary, secondary);
	}

	@Override
	protected boolean hasCodemonsOfRace(final int primary, final int secondary)
	{
		return CodemonDao.hasCodemonsOfRaceByElements(getContext(), primary, secondary);
	}

	@Override
	protected CharSequence getRaceName(final int primary, final int secondary)
	{
		return CodemonUtils.getRaceName(getContext(), primary, secondary);
	}

	@Override
	protected int getNumCodemons(final int primary)
	{
		return CodemonDao.getNumCodemonsOfRaceByMainElement(getContext(), primary);
	}

	@Override
	protected boolean isRaceKnown(final int primary, final int secondary)
	{
		return CodemonUtils.isRaceKnown(getContext(), primary, secondary);
	}

	@Override
	protected SearchMode getArcaneMode()
	{
		// Sent as the list filter so that opened lists exclude arcane codemons.
		return SearchMode.NormalOnly;
	}
}
