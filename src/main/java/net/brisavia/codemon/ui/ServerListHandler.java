/*
 * Stacks a ListView and inflated error, empty-list and loading views in this FrameLayout, and
 * shows one state at a time by toggling their visibility. It starts in the loading state. onReload
 * returns there, onError switches to the error view, and onNetworkOperationCompleted picks the
 * empty view or the list from the result count. saveCurrentPosition and restorePosition pass a
 * scroll position from one to the other through two fields.
 */
package net.brisavia.codemon.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.brisavia.codemon.R;

/**
 * Displays a ListView for online data. Also takes care of displaying empty list items and error
 * messages that may display if there are no results returned.
 * 
 */
public class ServerListHandler extends FrameLayout {

  private View           mErrorView;
  private View           mEmptyListView;
  private View           mLoadingView;
  private ListView       mList;
  private int            mPosition;
  private int            mTop;

  public ServerListHandler(final Context context, AttributeSet attrs) {
    super(context, attrs);
    // Layout params are read from this view's own XML attributes, so the list gets the same sizing
    // that was declared for the handler.
    final FrameLayout.LayoutParams params = generateLayoutParams(attrs);

    mList = new ListView(context);
    mList.setLayoutParams(params);
    mList.setVisibility(View.GONE);
    // Transparent cache color hint, so pressed or scrolled items are not drawn black.
    mList.setCacheColorHint(Color.argb(0, 0, 0, 0));
    mList.setVerticalScrollBarEnabled(false);
    // Colour 0 is fully transparent, so there is no visible divider or pressed highlight until
    // setDividerHeight or setSelector change them.
    mList.setDivider(new ColorDrawable(0));
    mList.setSelector(new ColorDrawable(0));
    addView(mList);

    LayoutInflater inflater = LayoutInflater.from(context);
    // The view is inflated with no parent and added without params, so each state view takes
    // FrameLayout's default params and fills the frame.
    mErrorView = inflater.inflate(R.layout.error_item, null);
    mErrorView.setVisibility(View.GONE);
    addView(mErrorView);

    mEmptyListView = inflater.inflate(R.layout.online_challenges_empty, null);
    mEmptyListView.setVisibility(View.GONE);
    addView(mEmptyListView);

    // The loading view is the only child left visible, so a new handler opens in the loading
    // state.
    mLoadingView = inflater.inflate(R.layout.loading_items, null);
    addView(mLoadingView);
    final ImageView iv = (ImageView) mLoadingView.findViewById(R.id.progress);
    iv.post(new Runnable() {
      @Override
      public void run() {
        AnimationDrawable ad = (AnimationDrawable) iv.getDrawable();
        ad.start();
      }
    });
  }

  /**
   * The button shows only with non-empty text and a listener. Otherwise it becomes INVISIBLE and
   * keeps its space. An imageResId of 0 hides the image with GONE, so the image takes no space.
   */
  public void setEmptyListMessages(String textText, String buttonText, int imageResId,
      android.view.View.OnClickListener listener) {
    TextView tv = (TextView) mEmptyListView.findViewById(R.id.emptyListMessage);
    tv.setText(textText);
    Button b = (Button) mEmptyListView.findViewById(R.id.emptyListButton);
    if (buttonText != null && buttonText.length() > 0 && listener != null) {
      b.setVisibility(View.VISIBLE);
      b.setText(buttonText);
      b.setOnClickListener(listener);
    } else {
      b.setVisibility(View.INVISIBLE);
    }
    final ImageView iv = (ImageView) mEmptyListView.findViewById(R.id.emptyListImage);
    if (imageResId == 0) {
      iv.setVisibility(View.GONE);
    } else {
      iv.setImageResource(imageResId);
      iv.setVisibility(View.VISIBLE);
    }
  }

  public void setAdapter(ListAdapter adapter) {
    mList.setAdapter(adapter);
  }

  public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    mList.setOnItemClickListener(listener);
  }

  public void onError(String message) {
    try {
      mLoadingView.setVisibility(View.GONE);
      mList.setVisibility(View.GONE);
      mErrorView.setVisibility(View.VISIBLE);
      if (message != null && message.length() > 0) {
        final TextView errorView = (TextView) mErrorView.findViewById(R.id.errorMessage);
        errorView.setText(message);
      }
    } catch (Exception e) {
      // Failures while updating the views are ignored.
    }
  }

  public void onNetworkOperationCompleted(int numResults) {
    mLoadingView.setVisibility(View.GONE);
    mErrorView.setVisibility(View.GONE);
    // Zero results show the empty view. Any other count, negative included, shows the list.
    if (numResults == 0) {
      mEmptyListView.setVisibility(View.VISIBLE);
    } else {
      mEmptyListView.setVisibility(View.GONE);
      // The scroll reset happens only when the list turns visible, so a list already on screen
      // keeps its position across repeated completions.
      if (mList.getVisibility() != View.VISIBLE) {
        mList.setVisibility(View.VISIBLE);
        // Make sure we start at the top *after* the view has changed,
        // that is, when the data has been loaded and displayed.
        mList.post(new Runnable() {
          @Override
          public void run() {
            mList.setSelection(0);
          }
        });
      }
    }
  }

  /**
   * Restarts the spinner and hides the other three states. The list stays hidden until the next
   * onNetworkOperationCompleted call with a non-zero count.
   */
  public void onReload() {
    mLoadingView.setVisibility(View.VISIBLE);
    final ImageView iv = (ImageView) mLoadingView.findViewById(R.id.progress);
    iv.post(new Runnable() {
      @Override
      public void run() {
        AnimationDrawable ad = (AnimationDrawable) iv.getDrawable();
        ad.start();
      }
    });
    mList.setVisibility(View.GONE);
    mEmptyListView.setVisibility(View.GONE);
    mErrorView.setVisibility(View.GONE);
  }

  public void setDividerHeight(int height) {
    mList.setDividerHeight(height);
  }

  public void setSelector(Drawable drawable) {
    mList.setSelector(drawable);
  }

  public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
    mList.setOnItemLongClickListener(listener);
  }

  public void saveCurrentPosition() {
    mPosition = mList.getFirstVisiblePosition();
    View v = mList.getChildAt(0);
    // getTop of the first child is negative when that row is partly scrolled off, for example -30
    // for a row 30 px above the top. An empty list stores 0.
    mTop = (v == null) ? 0 : v.getTop();
  }

  public void restorePosition() {
    // Posted so it runs after pending layout. Afterwards both fields reset, so a second restore
    // without a save scrolls to row 0 at offset 0.
    mList.post(new Runnable() {

      @Override
      public void run() {
        mList.setSelectionFromTop(mPosition, mTop);
        mPosition = 0;
        mTop = 0;
      }
    });
  }
}
