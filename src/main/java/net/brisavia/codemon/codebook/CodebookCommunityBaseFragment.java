/*
 * Shared page logic for one primary element's community grid. onViewCreated reads the element,
 * then for each of the eight secondary elements asks the abstract hooks whether the race is known,
 * owned and epic, and sets the cell's image, name, background and listener. Tapping an owned cell
 * or the central button opens CodemonElementListActivity for a result, filtered by primary,
 * secondary and arcane mode. The element returned from that list is handed to whichever pager
 * activity hosts the page.
 */
package net.brisavia.codemon.codebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.SearchMode;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.util.Constants;
import net.brisavia.codemon.util.ElementUtils;

public abstract class CodebookCommunityBaseFragment extends CodebookBaseFragment implements View.OnClickListener
{
	/**
	 * Primary element of this page, set in onViewCreated; subclasses can read it only after
	 * calling super.onViewCreated.
	 */
	protected int mElement;

	protected abstract int getNumCodemons(final int primary);

	protected abstract boolean hasCodemonsOfRace(final int primary, final int secondary);

	protected abstract Bitmap getRaceImage(final int primary, final int secondary);

	protected abstract CharSequence getRaceName(final int primary, final int secondary);

	protected abstract boolean isRaceKnown(final int primary, final int secondary);

	protected abstract SearchMode getArcaneMode();

	protected abstract boolean hasEpicCodemonOfRace(int primary, int secondary);

	/**
	 * Unknown cells stay enabled and use this listener, so a tap shows a toast instead of doing
	 * nothing.
	 */
	private View.OnClickListener mUnknownListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View paramView)
		{
			onUnknownClick(paramView);
		}
	};

	private View.OnClickListener mNotOwnedListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View paramView)
		{
			onNotOwnedClick(paramView);
		}
	};

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		Bundle args = getArguments();
		// If no arguments, get them from the Intent
		if (args == null)
		{
			args = getActivity().getIntent().getExtras();
		}

		// Defaults to 1 when the bundle lacks the key; newInstance in both subclasses always
		// supplies it.
		mElement = args.getInt(CodebookCommunityBaseActivity.ELEMENT_EXTRA, 1);

		// The loop index is the secondary element, and it indexes the base class's aligned
		// buttons, texts and images arrays.
		for (int i = 0; i < 8; i++)
		{
			boolean isKnown = isRaceKnown(mElement, i);

			View sectionView = findViewById(buttons[i]);
			TextView tv = (TextView) findViewById(texts[i]);
			ImageView iv = (ImageView) findViewById(images[i]);
			// The filter is reset first because only the known-but-not-owned branch sets it, so
			// every other cell is drawn in colour.
			iv.setColorFilter(null);

			if (!isKnown)
			{
				tv.setText(getString(R.string.unknown_codemon_name));
				iv.setImageResource(R.drawable.unknown);
				sectionView.setEnabled(true);
				sectionView.setOnClickListener(mUnknownListener);
			}
			else
			{
				Bitmap b = getRaceImage(mElement, i);
				iv.setImageBitmap(b);
				tv.setText(getRaceName(mElement, i));
				// A known race has two states. An owned race gets this fragment as its listener
				// and an epic or plain background. A race that is known but not owned is greyed
				// and only shows a toast.
				if (hasCodemonsOfRace(mElement, i))
				{
					sectionView.setEnabled(true);
					sectionView.setOnClickListener(this);

					if (hasEpicCodemonOfRace(mElement, i))
					{
						sectionView.setBackgroundResource(R.drawable.background_epic);
					}
					else
					{
						sectionView.setBackgroundResource(R.drawable.button_background);
					}
				}
				else
				{
					sectionView.setEnabled(true);
					iv.setColorFilter(mBlackAndWhiteColorFilter);
					sectionView.setOnClickListener(mNotOwnedListener);
				}
			}
		}

		// The central button always gets the list listener here; CodebookCommunityFragment may
		// disable it afterwards.
		View central = findViewById(R.id.buttonCentral);
		central.setOnClickListener(this);
	}

	@Override
	public void onClick(final View paramView)
	{
		SoundManager.playSound(GameEvent.Select);

		Intent i = new Intent(getContext(), CodemonElementListActivity.class);
		i.putExtra("extra.element.int.primary.filter", mElement);
		int secondary = getElementByButtonId(paramView.getId());
		i.putExtra("extra.element.int.secondary.filter", secondary);
		i.putExtra("codemon.list.filter.arcane.mode.string", getArcaneMode().toString());
		// Started for a result so that onActivityResult can move the pager to the element the list
		// finished on.
		startActivityForResult(i, Constants.ACTIVITY_VIEW_LIST);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == Constants.ACTIVITY_VIEW_LIST && data != null)
		{
			// -1 stands for an absent extra, in which case the pager keeps its stored element.
			int currentElement = data.getIntExtra("extra.retrn.current.element", -1);

			// Go to the new element
			if (currentElement != -1)
			{
				// Either pager can host these pages.
				if (getActivity() instanceof CodebookCommunityBaseActivity)
				{
					((CodebookCommunityBaseActivity) getActivity()).updateCurrentElement(currentElement);
				}
				else
				{
					((CodebookCommunityActivity) getActivity()).updateCurrentElement(currentElement);
				}
			}
		}
	}

	/**
	 * Protected so that subclasses can replace the toast shown for unknown races.
	 */
	protected void onUnknownClick(final View paramView)
	{
		Toast.makeText(getContext(), getString(R.string.unknown_codemon_toast), Toast.LENGTH_SHORT).show();
	}

	protected void onNotOwnedClick(final View paramView)
	{
		Toast.makeText(getContext(), getString(R.string.not_owned_codemon_toast), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns the name of mElement, which is meaningful only after onViewCreated has set it;
	 * before that it uses the field default of 0.
	 */
	public String getTitle()
	{
		return ElementUtils.getElementById(mElement);
	}
}
