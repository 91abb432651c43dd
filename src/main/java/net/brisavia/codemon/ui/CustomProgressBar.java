/*
 * A labelled progress bar inflated from custom_progress. It shows value/max as text and as a
 * percentage handed to a ResizableView. Values can be set directly or animated as relative
 * changes. Each animate starts from the previous target, so quick successive calls chain. setValue
 * cancels all running animations and jumps to the new value. setMax should be called before values
 * are shown, because the percentage divides by it.
 */
package net.brisavia.codemon.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;

import net.brisavia.codemon.R;

public class CustomProgressBar extends FrameLayout implements AnimatorUpdateListener {

	private ValueAnimator mAnimation;
	/**
	 * Holds animators that may still be running, so setValue can cancel them.
	 */
	private final List<ValueAnimator> mAnimations = new ArrayList<ValueAnimator>();
	/**
	 * The value the last animate or setValue aims for. mValue is what is currently displayed.
	 */
	private int mFinalValue;
	private int mValue;
	private int mMaxValue;

	public CustomProgressBar(Context context) {
		this(context, null);
	}

	public CustomProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("InflateParams")
	public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myView = inflater.inflate(R.layout.custom_progress, null);
		this.addView(myView);
	}

	public void setReverse(boolean reverse) {
		ResizableView pv = (ResizableView) findViewById(R.id.customProgressValue);
		pv.setReverse(reverse);
	}

	public void setText(String text) {
		TextView tv = (TextView) findViewById(R.id.customProgreessText);
		if (tv != null)
			tv.setText(text);
	}

	public void setProgress(int i) {
		ResizableView pv = (ResizableView) findViewById(R.id.customProgressValue);
		if (pv != null) {
			pv.setProgress(i);
		}
	}

	public void setProgressBarDrawableResId(int drawableResId) {
		ResizableView pv = (ResizableView) findViewById(R.id.customProgressValue);
		pv.setProgressBarDrawableResId(drawableResId);
	}

	public void setColorFilter(int i) {
		ResizableView pv = (ResizableView) findViewById(R.id.customProgressValue);
		pv.setColorFilter(i);
	}

	public void setDrawableResId(int resId) {
		ImageView icon = (ImageView) findViewById(R.id.customProgressBarIcon);
		icon.setVisibility(View.VISIBLE);
		icon.setImageResource(resId);
	}

	/**
	 * Starts from the last target, not from the displayed value. After setValue(50), animate(-20)
	 * runs 50→30, and an immediate animate(-10) runs 30→20 even while the first is still going.
	 */
	public void animate(int variation, long delay, long duration) {
		mValue = mFinalValue;
		mFinalValue += variation;
		mAnimation = ValueAnimator.ofInt(mValue, mValue + variation);
		mAnimation.setDuration(duration);
		mAnimation.setStartDelay(delay);
		mAnimation.addUpdateListener(this);
		// Drops animators that are no longer started, so the list does not grow with finished
		// ones.
		for (Iterator<ValueAnimator> it = mAnimations.iterator(); it.hasNext();) {
			if (!it.next().isStarted()) {
				it.remove();
			}
		}
		mAnimations.add(mAnimation);
		mAnimation.start();
	}

	public void setMax(int max) {
		mMaxValue = max;
		// Clamping to 1 keeps the percentage division from dividing by zero or a negative number.
		if (mMaxValue < 1) {
			mMaxValue = 1;
		}
	}

	public void setValue(int value) {
		// Running animations are cancelled first, so a late update cannot overwrite the new value.
		mFinalValue = value;
		for (ValueAnimator animation : mAnimations) {
			if (animation.isStarted()) {
				animation.cancel();
			}
		}
		mAnimations.clear();

		updateValue(value);
	}

	private void updateValue(int value) {
		mValue = value;
		// Negative values are shown as 0. The percentage uses integer division, so 30 of 120 gives
		// 25.
		if (mValue < 0) {
			mValue = 0;
		}

		ResizableView pv = (ResizableView) findViewById(R.id.customProgressValue);
		if (pv != null) {
			pv.setProgress((mValue * 100) / mMaxValue);
			TextView tv = (TextView) findViewById(R.id.customProgreessText);
			tv.setText(mValue + "/" + mMaxValue);
		}
	}

	/**
	 * Shifts only the displayed value, with no clamping, and leaves mFinalValue alone, so the next
	 * animate still starts from the old target.
	 */
	public void setVariation(int variation) {
		mValue += variation;
		ResizableView pv = (ResizableView) findViewById(R.id.customProgressValue);
		pv.setProgress((mValue * 100) / mMaxValue);
		TextView tv = (TextView) findViewById(R.id.customProgreessText);
		tv.setText(mValue + "/" + mMaxValue);
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// The animator was built with ofInt, so the animated value is an Integer.
		updateValue((Integer) animation.getAnimatedValue());
	}

}
