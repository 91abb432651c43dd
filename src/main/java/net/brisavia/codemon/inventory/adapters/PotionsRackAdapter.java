/*
 * List adapter for a potion shelf made of bookshelf rows with three slots each, where a fixed
 * table maps row and column to a potion type. getView binds each slot with its count from
 * PotionsDao and gives row 0 a heart icon and the other rows an XP icon. A slot tap goes from
 * PotionViewHandler to PotionRackViewHandler, which resolves its stored row and the column to a
 * type, then to this adapter and on to the listener given at construction.
 */
package net.brisavia.codemon.inventory.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;
import net.brisavia.codemon.dao.PotionsDao;
import net.brisavia.codemon.game.PotionType;
import net.brisavia.codemon.game.Rarity;

public class PotionsRackAdapter extends BaseAdapter implements OnPotionClickListener {

	private OnPotionClickListener mListener;
	private LayoutInflater mInflater;
	private boolean mOnlyHp;

	public PotionsRackAdapter(Context context, OnPotionClickListener listener, boolean onlyHp) {
		mInflater = LayoutInflater.from(context);
		mOnlyHp = onlyHp;
		mListener = listener;
	}

	@Override
	public int getCount() {
		// With onlyHp only row 0, the three healing potions, is shown; otherwise all three rows.
		return mOnlyHp ? 1 : 3;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View theView = convertView;
		PotionRackViewHandler handler;
		Context context = parent.getContext();

		if (theView == null) {
			theView = mInflater.inflate(R.layout.bookshelf_row, null);
			Application.setTypefaceToAllTextViews(theView);

			handler = new PotionRackViewHandler(theView, this);
			theView.setTag(handler);
		} else {
			handler = (PotionRackViewHandler) theView.getTag();
		}

		// The row is stored before binding so a tap on a recycled row resolves against the potions
		// it shows now.
		handler.setPosition(position);
		populateCollapsedRow(handler.commonHandler, getPotionAtPosition(position, 0), context);
		populateCollapsedRow(handler.uncommonHandler, getPotionAtPosition(position, 1), context);
		populateCollapsedRow(handler.rareHandler, getPotionAtPosition(position, 2), context);

		handler.rowIcon.setVisibility(View.VISIBLE);
		handler.rowIcon.setImageResource(position == 0 ? R.drawable.icon_heart_shelve : R.drawable.icon_xp_shelves);
		handler.rowName.setVisibility(View.GONE);

		return theView;
	}

	/**
	 * A null type hides the slot; otherwise the count is read from PotionsDao on every bind, so a
	 * redraw picks up changes.
	 */
	private void populateCollapsedRow(PotionViewHandler mRowHandler, PotionType type, Context context) {
		if (type == null) {
			mRowHandler.setAmountAndPotionType(0, null);
		} else {
			int numTotal = PotionsDao.getNumPotions(context, type);
			mRowHandler.setAmountAndPotionType(numTotal, type);
		}
	}

	/**
	 * Holds one row's three slot handlers and its current row index; slots call onItemClick with
	 * their column, which this class turns into a potion type.
	 */
	public class PotionRackViewHandler {

		private OnPotionClickListener mOnPotionClickListener;
		public PotionViewHandler rareHandler;
		public PotionViewHandler uncommonHandler;
		public PotionViewHandler commonHandler;
		public TextView rowName;
		public ImageView rowIcon;
		private int mPosition;

		public PotionRackViewHandler(View theView, OnPotionClickListener listener) {
			rareHandler = new PotionViewHandler(this, Rarity.RARE, theView);
			uncommonHandler = new PotionViewHandler(this, Rarity.UNCOMMON, theView);
			commonHandler = new PotionViewHandler(this, Rarity.COMMON, theView);
			rowName = (TextView) theView.findViewById(R.id.rowName);
			rowIcon = (ImageView) theView.findViewById(R.id.rowIcon);

			mOnPotionClickListener = listener;
		}

		public void onItemClick(int column) {
			mOnPotionClickListener.onItemClick(getPotionAtPosition(mPosition, column));
		}

		public void setPosition(int position) {
			mPosition = position;
		}

	}

	/**
	 * Rows 0 and 1 fill all three columns; row 2 has DrinkMe3 in column 0, DrinkMe4 in column 2
	 * and null in column 1. Any other row or column also gives null.
	 */
	private PotionType getPotionAtPosition(int rowPosition, int column) {
		
		PotionType selection = null;
		
		switch (rowPosition) {
			case 0: // Health 
				switch (column) {
					case 0:
						selection = PotionType.Healing1;
						break;
					case 1:
						selection = PotionType.Healing2;
						break;
					case 2:
						selection = PotionType.Healing3;
						break;
				}
				break;
			case 1:
				switch (column) {
					case 0:
						selection = PotionType.DrinkMe0;
						break;
					case 1:
						selection = PotionType.DrinkMe1;
						break;
					case 2:
						selection = PotionType.DrinkMe2;
						break;
				}
				break;
			case 2:
				switch (column) {
					case 0:
						selection = PotionType.DrinkMe3;
						break;
					case 2:
						selection = PotionType.DrinkMe4;
						break;
				}
				break;
		}
		return selection;
	}

	/**
	 * Each row handler reports to this adapter, which passes the type unchanged to the outside
	 * listener.
	 */
	@Override
	public void onItemClick(PotionType selection) {
		mListener.onItemClick(selection);
	}
}
