/*
 * Makes a view visible when an animation starts and INVISIBLE when it ends, so the view keeps its
 * layout space. Repeats are ignored.
 */
package net.brisavia.codemon.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

public class HideWhenFinishedAnimationListener implements AnimationListener {

	private View mView;

	public HideWhenFinishedAnimationListener(View theView) {
		mView = theView;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		mView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		mView.setVisibility(View.INVISIBLE);
	}

}
