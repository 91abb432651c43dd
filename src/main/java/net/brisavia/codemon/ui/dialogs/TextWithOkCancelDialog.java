/*
 * Overlay with a title, a message and two buttons that both route to onClick, which plays the
 * select sound, calls the matching listener method and then dismisses. The setters return the
 * dialog so calls can be chained.
 */
package net.brisavia.codemon.ui.dialogs;

import android.view.View;
import android.widget.TextView;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.sound.SoundManager;

public class TextWithOkCancelDialog extends MyOverlayDialog implements View.OnClickListener {

  private OnOkClickListener mListener;

  public TextWithOkCancelDialog(CodemonBaseBaseActivity activity, OnOkClickListener listener) {
    super(activity);
    mListener = listener;
    setContentView(R.layout.dialog_text_ok_cancel);
    findViewById(R.id.dialog_ok).setOnClickListener(this);
    findViewById(R.id.dialog_cancel).setOnClickListener(this);
  }

  /**
   * title, text, yesResId and noResId are all string resource ids.
   */
  public TextWithOkCancelDialog(CodemonBaseBaseActivity activity, int title, int text,
      int yesResId, int noResId, OnOkClickListener listener) {
    this(activity, listener);
    setTitle(title);
    setMessage(text);
    ((TextView) findViewById(R.id.dialog_ok)).setText(yesResId);
    ((TextView) findViewById(R.id.dialog_cancel)).setText(noResId);
  }

  public TextWithOkCancelDialog setMessage(int text) {
    ((TextView) findViewById(R.id.dialog_text)).setText(text);
    return this;
  }

  public TextWithOkCancelDialog setTitle(int title) {
    ((TextView) findViewById(R.id.dialog_title)).setText(title);
    return this;
  }

  public TextWithOkCancelDialog setMessage(String text) {
    ((TextView) findViewById(R.id.dialog_text)).setText(text);
    return this;
  }

  public TextWithOkCancelDialog setTitle(String title) {
    ((TextView) findViewById(R.id.dialog_title)).setText(title);
    return this;
  }

  @Override
  public void onClick(View v) {
    SoundManager.playSound(GameEvent.Select);
    // Clicks from any view other than the two buttons only play the sound.
    switch (v.getId()) {
    case R.id.dialog_ok:
      // The listener runs before dismiss, so isShowing is still true inside the callback. The
      // listener must be non-null at this point.
      mListener.onOkClick();
      dismiss();
      break;
    case R.id.dialog_cancel:
      mListener.onCancelClick();
      dismiss();
      break;
    }
  }

  /**
   * Replaces the listener used by later button clicks.
   */
  public void setOnOnClickListener(OnOkClickListener listener) {
    mListener = listener;
  }

  /**
   * Changes only the OK button's label. The cancel label keeps its value.
   */
  public void setPossitiveButtonText(int yesResId) {
    ((TextView) findViewById(R.id.dialog_ok)).setText(yesResId);
  }

  public interface OnOkClickListener {
    public void onOkClick();

    public void onCancelClick();
  }
}
