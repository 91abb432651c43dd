/*
 * Overlay dialog that fills its help_header layout from a HelpTopic's title, text and icon
 * resources. It closes on a click or on any touch the overlay layer receives.
 */
package net.brisavia.codemon.ui.dialogs;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.help.HelpTopic;

public class HelpDialog extends MyOverlayDialog {

  public HelpDialog(HelpTopic topic, CodemonBaseBaseActivity activity) {
    super(activity);
    setContentView(R.layout.help_header);
    TextView titleView = (TextView) findViewById(R.id.helpTitle);
    titleView.setText(getContext().getString(topic.getTitleResId()));
    TextView textView = (TextView) findViewById(R.id.helpContent);
    textView.setText(getContext().getString(topic.getTextResId()));
    ImageView icon = (ImageView) findViewById(R.id.helpIcon);
    icon.setImageResource(topic.getImageResId());
    findViewById(R.id.helpHeaderBackground).setBackgroundResource(R.drawable.background_popup);
  }

  @Override
  protected void onViewClicked() {
    dismiss();
  }

  /**
   * Dismisses on the first touch event delivered, such as the down event, and returns true so the
   * event goes no further.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    dismiss();
    return true;
  }
}
