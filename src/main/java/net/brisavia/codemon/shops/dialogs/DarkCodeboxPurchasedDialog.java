/*
 * Shows a purchase overlay that plays two animations: one on a laser view and one on the dark
 * codebox view. The codebox view is made visible when its animation starts. When that animation
 * ends, the title switches to a completed message and a flag is set. Clicks and touches dismiss
 * the overlay only after the flag is set.
 */
package net.brisavia.codemon.shops.dialogs;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import net.brisavia.codemon.R;
import net.brisavia.codemon.ui.HideWhenFinishedAnimationListener;
import net.brisavia.codemon.ui.MyOverlayDismissListener;
import net.brisavia.codemon.ui.dialogs.MyOverlayDialog;

public class DarkCodeboxPurchasedDialog extends MyOverlayDialog {

    /**
     * Set only in the codebox animation's end callback, and it gates both dismissal paths, so the
     * overlay cannot be closed while the animation is still running.
     */
    private boolean mAnimationCompleted = false;

    public DarkCodeboxPurchasedDialog(Activity context) {
        super(context);
        setContentView(R.layout.dialog_dark_codebox_purchase);
    }

    @Override
    public void show(MyOverlayDismissListener listener) {
        // The superclass show runs first, and the views below are looked up in the content view
        // set by the constructor.
        super.show(listener);

        View laser = findViewById(R.id.laser);
        Animation laserAnimation = AnimationUtils.loadAnimation(getContext(), R.animator.dark_codebox_laser);
        laserAnimation.setAnimationListener(new HideWhenFinishedAnimationListener(laser));
        laser.startAnimation(laserAnimation);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.animator.dark_codebox_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The codebox is made visible when its animation starts, so it appears together
                // with its entrance movement.
                View dark = findViewById(R.id.codeboxDark);
                dark.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimationCompleted = true;

                TextView title = (TextView) findViewById(R.id.title);
                title.setText(R.string.darkening_codebox_completed);
            }
        });
        View dark = findViewById(R.id.codeboxDark);
        dark.startAnimation(animation);
    }

    @Override
    protected void onViewClicked() {
        if (mAnimationCompleted) {
            dismiss();
        }
    }

    /**
     * Returns true in every case, so each touch is consumed even when it does not dismiss the
     * overlay because the animation is still running.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (mAnimationCompleted) {
            dismiss();
        }

        return true;
    }
}
