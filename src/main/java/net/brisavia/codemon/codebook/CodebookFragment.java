/*
 * Main normal codebook dashboard, with eight element buttons around a central button, all handled
 * by this fragment's onClick. onResume first shows the CODEDECK_MAIN tutorial if it is due. It
 * then enables each element button only when that element is known, and greys its image when no
 * codemon has it as main element. The central button opens the full codemon list in NormalOnly
 * mode, and each element button opens CodebookCommunityActivity at that element.
 */
package net.brisavia.codemon.codebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import net.brisavia.codemon.CodemonListActivity;
import net.brisavia.codemon.CodemonListFragment;
import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.SearchMode;
import net.brisavia.codemon.dao.CodemonDao;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.tutorial.Tutorial;
import net.brisavia.codemon.tutorial.TutorialInfo;
import net.brisavia.codemon.util.CodemonUtils;

public class CodebookFragment extends CodebookBaseFragment implements View.OnClickListener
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

		if (Tutorial.shouldDisplay(getContext(), TutorialInfo.CODEDECK_MAIN))
		{
			Tutorial.show(TutorialInfo.CODEDECK_MAIN, getCodemonActivity());

			TutorialInfo.CODEDECK_MAIN.markAsCompleted(getContext());
		}
		
		// For each element index 0 to 7, a known element with no codemons stays enabled but is
		// greyed, while an unknown element's button is disabled whatever its count.
		for (int i = 0; i < 8; i++)
		{
			boolean isElementKnown = CodemonUtils.isElementKnown(getContext(), i);
			findViewById(buttons[i]).setEnabled(isElementKnown);

			int numCodemons = CodemonDao.getNumCodemonsOfRaceByMainElement(getContext(), i);

			ImageView iv = (ImageView) findViewById(images[i]);
			if (numCodemons == 0)
			{
				iv.setColorFilter(mBlackAndWhiteColorFilter);
			}
			else
			{
				// Clearing is needed because the views survive between resumes, so an image greyed
				// earlier must be restored once the element has codemons.
				iv.setColorFilter(null);
			}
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
			CodemonListFragment.resetSearchSaveParams(getBaseContext());

			Intent i = new Intent(getContext(), CodemonListActivity.class);
			i.putExtra("codemon.list.filter.arcane.mode.string", SearchMode.NormalOnly.toString());
			startActivity(i);
		}
		else
		{
			// Element buttons only reach this branch when onResume has enabled them, that is, when
			// the element is known.
			Intent i = new Intent(getContext(), CodebookCommunityActivity.class);
			i.putExtra(CodebookCommunityActivity.ELEMENT_EXTRA, element);
			startActivity(i);
		}
	}

}
