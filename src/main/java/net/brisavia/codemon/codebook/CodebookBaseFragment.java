package net.brisavia.codemon.codebook;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseFragment;

/**
 * Shared page of the codebooks: eight sections around a central button. Section i has the button
 * buttons[i], the image images[i] and the text texts[i].
 */
public abstract class CodebookBaseFragment extends CodemonBaseFragment
{
	protected final int[] buttons = { R.id.button1, R.id.button2, R.id.button3, R.id.button4,
			R.id.button5, R.id.button6, R.id.button7, R.id.button8 };

	protected final int[] images = { R.id.codedeck_image_1, R.id.codedeck_image_2, R.id.codedeck_image_3,
			R.id.codedeck_image_4, R.id.codedeck_image_5, R.id.codedeck_image_6, R.id.codedeck_image_7,
			R.id.codedeck_image_8 };

	protected final int[] texts = { R.id.codedeck_text_1, R.id.codedeck_text_2, R.id.codedeck_text_3,
			R.id.codedeck_text_4, R.id.codedeck_text_5, R.id.codedeck_text_6, R.id.codedeck_text_7,
			R.id.codedeck_text_8 };

	/**
	 * Draws an image in greys only.
	 */
	protected final ColorFilter mBlackAndWhiteColorFilter;

	public CodebookBaseFragment()
	{
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		mBlackAndWhiteColorFilter = new ColorMatrixColorFilter(matrix);
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.codedeck;
	}

	/**
	 * button1..button8 give 0..7; any other id, the central button, gives 8.
	 */
	protected int getElementByButtonId(final int viewId)
	{
		for (int i = 0; i < buttons.length; i++)
		{
			if (buttons[i] == viewId)
			{
				return i;
			}
		}
		return 8;
	}
}
