/*
 * A clickable ImageView keeps its own checked flag, and each click flips it. setChecked shows the
 * image at full alpha 255 when checked and 80 when unchecked, then refreshes the drawable state so
 * selectors can react to state_checked.
 */
package net.brisavia.codemon.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An image that toggles on click, drawn faded while unchecked. It starts unchecked.
 */
public class ImageCheckBox extends ImageView implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean mChecked;

	public ImageCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setChecked(false);
	}

	@Override
	public boolean performClick() {
		toggle();
		// toggle runs before super.performClick, so a click listener already sees the new checked
		// state.
		return super.performClick();
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
		setImageAlpha(checked ? 255 : 80);
		refreshDrawableState();
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved for the state_checked entry merged below; without it the
		// array would have no room for it.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked) {
			mergeDrawableStates(state, CHECKED_STATE_SET);
		}
		return state;
	}
}
