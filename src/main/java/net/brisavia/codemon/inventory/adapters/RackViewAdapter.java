/*
 * Base adapter for a bookshelf list with one row per ModifierType value and three rarity slots per
 * row. getView inflates or recycles a row, stores its position in the RackViewHandler, and calls
 * the subclass's populateCollapsedRow for rare, uncommon and common. Subclasses also supply the
 * image resources and, through RackViewHandlerListener, the content URI. Slot taps come back
 * through onInventoryItemClicked and go on to the listener set with setOnItemClickListener, if
 * any.
 */
package net.brisavia.codemon.inventory.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;

public abstract class RackViewAdapter extends BaseAdapter implements RackViewHandler.RackViewHandlerListener {
	private OnInventoryItemClickListener mOnClickListener;
	private ModifierType[] mValues;
	private LayoutInflater mInflater;

	public RackViewAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		// Rows follow the enum's declaration order; getValueAt maps a row back to its type when a
		// slot is tapped.
		mValues = ModifierType.values();
	}

	@Override
	public ModifierType getValueAt(int position) {
		return mValues[position];
	}

	@Override
	public int getCount() {
		return mValues.length;
	}

	@Override
	public Object getItem(int position) {
		return mValues[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View theView = convertView;
		RackViewHandler handler;
		Context context = parent.getContext();
		
		if (theView == null) {
			theView = mInflater.inflate(R.layout.bookshelf_row, null);
			Application.setTypefaceToAllTextViews(theView);
			handler = new RackViewHandler(theView, this);
			theView.setTag(handler);
		} else {
			handler = (RackViewHandler) theView.getTag();
		}

		// The position is stored before binding so taps on a recycled row report the type it shows
		// now.
		handler.setPosition(position);
		populateCollapsedRow(handler.rareHandler, mValues[position], Rarity.RARE, context);
		populateCollapsedRow(handler.uncommonHandler, mValues[position], Rarity.UNCOMMON, context);
		populateCollapsedRow(handler.commonHandler, mValues[position], Rarity.COMMON, context);

		handler.rowIcon.setVisibility(View.VISIBLE);
		handler.rowIcon.setImageResource(mValues[position].getImageThumbnailResId());
		handler.rowName.setVisibility(View.GONE);

		return theView;
	}

	/**
	 * Called once for each rarity per row; the handler passed in already belongs to that rarity's
	 * slot.
	 */
	protected abstract void populateCollapsedRow(RarityViewHandler mRowHandler, ModifierType value, Rarity rarity, Context context);
	protected abstract int getImageDrawableResId(Rarity rarity);
	protected abstract int getImageDrawableOverlayResId(Rarity rarity);

	public void setOnItemClickListener(OnInventoryItemClickListener listener) {
		mOnClickListener = listener;
	}

	@Override
	public void onInventoryItemClicked(ModifierType type, Rarity rarity) {
		// The listener is optional; taps before setOnItemClickListener are ignored.
		if (mOnClickListener != null) {
			mOnClickListener.onInventoryItemClicked(type, rarity);
		}
	}
}
