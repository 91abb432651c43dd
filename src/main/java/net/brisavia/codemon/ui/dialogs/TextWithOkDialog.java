/*
 * Single-button variant: the cancel button is hidden, OK is labelled with the ok string, and the
 * empty listener leaves OK to play the sound and dismiss.
 */
package net.brisavia.codemon.ui.dialogs;

import android.view.View;

import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;

public class TextWithOkDialog extends TextWithOkCancelDialog implements View.OnClickListener {

  public TextWithOkDialog(CodemonBaseBaseActivity activity) {
    super(activity, new OnOkClickListener() {

      @Override
      public void onOkClick() {
      }

      @Override
      public void onCancelClick() {
      }
    });
    findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
    super.setPossitiveButtonText(R.string.ok);
  }

}
