/*
 * Arcane codebook dashboard made of eight element buttons around one central button. onViewCreated
 * wires all nine buttons to this fragment's onClick. onResume refreshes which elements are enabled
 * or greyed, and what the central button shows. onClick opens the arcane community pager at the
 * chosen element; for the central button it opens the arcane list or the arcane summon screen,
 * depending on whether any arcane codemons exist.
 */
package net.brisavia.codemon.codebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.brisavia.codemon.ArcaneSummonActivity;
import net.brisavia.codemon.CodemonListActivity;
import net.brisavia.codemon.CodemonListFragment;
import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.SearchMode;
import net.brisavia.codemon.dao.CodemonDao;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.util.CodemonUtils;

public class CodebookArcaneFragment extends CodebookBaseFragment implements View.OnClickListener
{
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
		findViewById(R.id.button3).setOnClickListener(this);
		findViewById(R.id.button4).setOnClickListener(this);
		findViewById(R.id.button5).setOnClickListener(this);
		findViewById(R.id.button6).setOnClickListener(this);
		findViewById(R.id.button7).setOnClickListener(this);
		findViewById(R.id.button8).setOnClickListener(this);
		findViewById(R.id.buttonCentral).setOnClickListener(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// buttons and images are index-aligned arrays from the base class. A button is enabled
		// only when its element is known. Its image is greyed when no arcane codemon has that main
		// element, so a known element with zero codemons stays tappable but shows in grey.
		for (int i = 0; i < 8; i++)
		{
			boolean isElementKnown = CodemonUtils.isArcaneElementKnown(getContext(), i);
			findViewById(buttons[i]).setEnabled(isElementKnown);

			int numCodemons = CodemonDao.getNumArcaneCodemonsOfRaceByMainElement(getContext(), i);

			ImageView iv = (ImageView) findViewById(images[i]);
			if (numCodemons == 0)
			{
				iv.setColorFilter(mBlackAndWhiteColorFilter);
			}
			else
			{
				// The filter must be cleared explicitly because views persist across resumes;
				// without this, an image greyed earlier would stay grey after a codemon of that
				// element is obtained.
				iv.setColorFilter(null);
			}
		}

		ImageView summonImage = (ImageView) findViewById(R.id.codedeck_image_central);
		TextView summonText = (TextView) findViewById(R.id.codedeck_text_central);

		// The icon and label use the same hasArcaneCodemons check that onClick repeats, so the
		// central button shows what a tap will open.
		if (CodemonDao.hasArcaneCodemons(getContext()))
		{
			summonImage.setImageResource(R.drawable.view_all_codemons);
			summonText.setText(R.string.view_all);
		}
		else
		{
			summonImage.setImageResource(R.drawable.dashboard_summon);
			summonText.setText(R.string.summon_arcane);
		}
	}

	@Override
	public void onClick(final View paramView)
	{
		SoundManager.playSound(GameEvent.Select);

		int element = getElementByButtonId(paramView.getId());

		// The central button maps to element 8
		if (element == 8)
		{
			if (CodemonDao.hasArcaneCodemons(getContext()))
			{
				CodemonListFragment.resetSearchSaveParams(getBaseContext());

				Intent i = new Intent(getContext(), CodemonListActivity.class);
				i.putExtra("codemon.list.filter.arcane.mode.string", SearchMode.ArcaneOnly.toString());
				startActivity(i);
			}
			else
			{
				// No Arcane codemons, go to summon
				Intent i = new Intent(getContext(), ArcaneSummonActivity.class);
				startActivity(i);
			}
		}
		else
		{
			// The element index from 0 to 7 sent here becomes the pager activity's starting
			// element in its onCreate.
			Intent i = new Intent(getContext(), CodebookArcaneCommunityActivity.class);
			i.putExtra(CodebookCommunityActivity.ELEMENT_EXTRA, element);
			startActivity(i);
		}
	}

}
