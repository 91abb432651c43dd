/*
 * Overlay showing a tutorial title, text and optional icon from resource ids, built either
 * directly or from a TutorialInfo. It closes on a click or on any touch the overlay layer
 * receives.
 */
package net.brisavia.codemon.ui.dialogs;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.tutorial.TutorialInfo;

public class TutorialDialog extends MyOverlayDialog {

  public TutorialDialog(int title, int text, int iconResId, CodemonBaseBaseActivity activity) {
    super(activity);
    setContentView(R.layout.tutorial_full);
    TextView titleView = (TextView) findViewById(R.id.tutorial_fullscreen_title);
    titleView.setText(getContext().getString(title));
    TextView textView = (TextView) findViewById(R.id.tutorial_fullscreen_text);
    textView.setText(getContext().getString(text));
    ImageView icon = (ImageView) findViewById(R.id.tutorial_icon);
    // A negative iconResId hides the icon with GONE. Values of 0 and above are passed to
    // setImageResource.
    if (iconResId < 0) {
      icon.setVisibility(View.GONE);
    } else {
      icon.setVisibility(View.VISIBLE);
      icon.setImageResource(iconResId);
    }
  }

  public TutorialDialog(TutorialInfo info, CodemonBaseBaseActivity activity) {
    this(info.getTitleResId(), info.getDescriptionResId(), info.getIconResId(), activity);
  }

  @Override
  protected void onViewClicked() {
    dismiss();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    dismiss();
    return true;
  }
}
