/*
 * Overlay showing a progress image and a text, given either as a string resource or as a string.
 * show also starts the image's frame animation, and back presses are refused.
 */
package net.brisavia.codemon.ui.dialogs;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import net.brisavia.codemon.R;
import net.brisavia.codemon.ui.MyOverlayDismissListener;

public class MyProgressDialog extends MyOverlayDialog {

  public MyProgressDialog(Activity activity, int stringResId) {
    super(activity);
    setContentView(R.layout.dialog_progress);
    TextView tv = (TextView) findViewById(R.id.progress_text);
    // setText with an int resolves a string resource id.
    tv.setText(stringResId);
  }

  public MyProgressDialog(Activity activity, String string) {
    super(activity);
    setContentView(R.layout.dialog_progress);
    TextView tv = (TextView) findViewById(R.id.progress_text);
    tv.setText(string);
  }

  @Override
  public void show(MyOverlayDismissListener listener) {
    super.show(listener);
    ImageView iv = (ImageView) findViewById(R.id.progress);
    Drawable d = iv.getDrawable();
    // The instanceof test skips a null or non-animated drawable.
    if (d instanceof AnimationDrawable) {
      ((AnimationDrawable) d).start();
    }
  }

  /**
   * Returns false without dismissing and without playing the select sound.
   */
  @Override
  public boolean onBackPressed() {
    // Disable back button because we don't want the user to abort any operations which progress
    // is displayed with this dialog.
    return false;
  }

}
