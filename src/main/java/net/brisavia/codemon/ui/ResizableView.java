/*
 * Draws a progress fill as a percentage from 0 to 100 of its width. The fill grows from the left,
 * or from the right when reversed. setProgress stores the value and asks for a redraw. The bar
 * drawable can be swapped and tinted.
 */
package net.brisavia.codemon.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import net.brisavia.codemon.R;

public class ResizableView extends View {

	private int mValue;
	private boolean mReverse = false;
	/**
	 * mutate gives this view its own drawable state, so a colour filter does not change other
	 * users of the same resource.
	 */
	private Drawable mDrawable = getContext().getResources().getDrawable(R.drawable.progressbar_bar).mutate();

	public ResizableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ResizableView(Context context) {
		this(context, null);
	}

	public ResizableView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setProgress(int i) {
		mValue = i;
		// postInvalidate lets setProgress be called from a non-UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float pivot;

		if (mReverse) {
			// Example: width 200 and value 25 give bounds 150–200 when reversed and 0–50
			// otherwise.
			pivot = getWidth() - mValue * getWidth() / 100f;
			mDrawable.setBounds((int) pivot, 0, getWidth(), getHeight());
		} else {
			pivot = mValue * getWidth() / 100f;
			mDrawable.setBounds(0, 0, (int) pivot, getHeight());
		}

		mDrawable.draw(canvas);

	}

	public void setProgressBarDrawableResId(int drawableResId) {
		// This replaces the drawable, and any earlier setColorFilter is lost, so tint after
		// choosing the drawable.
		mDrawable = getContext().getResources().getDrawable(drawableResId).mutate();
	}

	public void setColorFilter(int barColor) {
		mDrawable.setColorFilter(barColor, PorterDuff.Mode.SRC_IN);
	}

	public void setReverse(boolean reverse) {
		mReverse = reverse;

	}

}
