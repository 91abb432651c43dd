/*
 * Builds a row of icon-over-title buttons inside a focusable PopupWindow that drops down below the
 * anchor view. Each addActionItem call appends one TextView, and its click hands the listener an
 * ActionItem carrying the caller's id. The popup stays open after a click until dismiss is called
 * or the user touches outside it.
 */
package net.brisavia.codemon.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.brisavia.codemon.Application;

/**
 * A row of action items in a popup under the anchor view. Clicking one hands it to the listener,
 * which decides whether to dismiss.
 */
public class QuickAction {

	private final View mAnchor;
	private final QuickActionListener mListener;
	private final LinearLayout mItems;
	private final PopupWindow mWindow;

	public QuickAction(View anchor, QuickActionListener listener) {
		mAnchor = anchor;
		mListener = listener;
		mItems = new LinearLayout(anchor.getContext());
		// The final true makes the popup focusable, so it takes input while it is shown.
		mWindow = new PopupWindow(mItems, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup dismiss it.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(int id, String title, Drawable icon) {
		final ActionItem item = new ActionItem(id);
		Context context = mAnchor.getContext();
		// Eight density-independent pixels converted to pixels, so on a 2.0-density screen the
		// padding is 16 px.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		TextView view = new TextView(context);
		view.setText(title);
		view.setTextColor(Color.WHITE);
		view.setTypeface(Application.getTypeface());
		view.setGravity(Gravity.CENTER);
		view.setPadding(padding, padding, padding, padding);
		// The icon goes above the title at its intrinsic size.
		view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onQuickActionSelected(item);
			}
		});
		mItems.addView(view);
	}

	public void show() {
		mWindow.showAsDropDown(mAnchor);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
