/*
 * Draws a dialog inside the activity's own view tree: the constructor adds an overlay layer to the
 * activity root, and show and dismiss attach and detach the content view inside that layer with
 * fade animations. Subclasses must call setContentView before show or findViewById, since both use
 * the content view. show registers this object as the listener's back-press handler. When the
 * fade-out ends, onAnimationEnd removes the content, hides the layer, notifies the listener and
 * unregisters it. The layer consumes every touch it receives.
 */
package net.brisavia.codemon.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.BackPressHandler;
import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.MyOverlayDismissListener;

public class MyOverlayDialog
    implements View.OnTouchListener, BackPressHandler, Animation.AnimationListener {
  private Context mContext;
  private ViewGroup mRootLayout;
  private View mRootView;
  /**
   * Set true in show and false at the start of dismiss, before the fade-out finishes.
   */
  private boolean mIsShowing;
  private MyOverlayDismissListener mListener;

  public MyOverlayDialog(Activity activity) {
    mContext = activity;
    ViewGroup activityRoot = (ViewGroup) activity.findViewById(R.id.rootView);
    // Fall back to the content view when the activity has no rootView.
    if (activityRoot == null) {
      activityRoot = (ViewGroup) activity.findViewById(android.R.id.content);
    }
    mRootLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.my_overlay_dialog,
        null);
    // Each construction adds a new overlay layer to the activity root.
    activityRoot.addView(mRootLayout);
    mRootLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onViewClicked();
      }
    });
    mRootLayout.setOnTouchListener(this);
  }

  protected void onViewClicked() {
  }

  /**
   * Only inflates the content and applies the app typeface. The content is attached to the layer
   * in show.
   */
  protected void setContentView(int dialogResId) {
    mRootView = LayoutInflater.from(mContext).inflate(dialogResId, null);
    Application.setTypefaceToAllTextViews(mRootView);
  }

  public void show(MyOverlayDismissListener listener) {
    if (!mIsShowing) {
      mIsShowing = true;
      if (mRootView.getParent() != null) {
        // A dismiss is still fading out: finish it now so the content can be added again.
        Animation fadeOut = mRootLayout.getAnimation();
        if (fadeOut != null) {
          // The old listener is detached so the pending fade-out cannot run onAnimationEnd a
          // second time after the direct call below.
          fadeOut.setAnimationListener(null);
        }
        onAnimationEnd(fadeOut);
      }
      mRootLayout.addView(mRootView);

      Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.animator.fade_in);
      Animation dialogIn = AnimationUtils.loadAnimation(getContext(), R.animator.dialog_in);
      mRootLayout.startAnimation(fadeIn);
      mRootView.startAnimation(dialogIn);
      mRootLayout.setVisibility(View.VISIBLE);
      // With a null listener there is no back-press registration and no dismissal callback.
      if (listener != null) {
        listener.setOnBackPressHandler(this);
      }
      mListener = listener;
    }
  }

  public void showDelayed(final MyOverlayDismissListener listener) {
    // Runs show after 200 ms. A dismiss within that delay does not cancel it.
    mRootLayout.postDelayed(new Runnable() {
      @Override
      public void run() {
        show(listener);
      }
    }, 200);
  }

  public void dismiss() {
    if (mIsShowing) {
      mIsShowing = false;
      Animation dialogOut = AnimationUtils.loadAnimation(getContext(), R.animator.dialog_out);
      Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.animator.fade_out);
      // Only the fade-out carries the listener, so cleanup runs once per dismiss.
      fadeOut.setAnimationListener(this);
      mRootView.startAnimation(dialogOut);
      mRootLayout.startAnimation(fadeOut);
    }
  }

  protected View findViewById(int id) {
    return mRootView.findViewById(id);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Intercept events because we don't want the user to click outside the dialog.
    return true;
  }

  public boolean isShowing() {
    return mIsShowing;
  }

  protected Context getContext() {
    return mContext;
  }

  protected void startActivity(Intent intent) {
    mContext.startActivity(intent);
  }

  @Override
  public boolean onBackPressed() {
    SoundManager.playSound(GameEvent.Select);
    dismiss();
    return true;
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // Also called directly from show with a possibly null animation, which is not read here.
    mRootLayout.removeView(mRootView);
    mRootLayout.setVisibility(View.GONE);
    if (mListener != null) {
      mListener.onDismissed();
      mListener.setOnBackPressHandler(null);
      mListener = null;
    }
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }
}
