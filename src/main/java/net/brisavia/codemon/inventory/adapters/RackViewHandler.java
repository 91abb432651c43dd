/*
 * Holds the views of one bookshelf row: three RarityViewHandler slots, the row name and icon, and
 * the row position last set by the adapter. A slot tap calls onItemClick with its rarity, which
 * asks the listener for the ModifierType at the stored position and reports both back to it.
 */
package net.brisavia.codemon.inventory.adapters;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.brisavia.codemon.R;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;

public class RackViewHandler {
	/**
	 * The listener maps positions to types and supplies the content URI; RackViewAdapter provides
	 * the first and leaves the URI to subclasses.
	 */
	public interface RackViewHandlerListener extends OnInventoryItemClickListener {
		ModifierType getValueAt(int position);
		Uri getContentUri();
	}
	
	private RackViewHandlerListener mOnClickListener;
	
	private int mPosition;
	public RarityViewHandler rareHandler;
	public RarityViewHandler uncommonHandler;
	public RarityViewHandler commonHandler;
	public TextView rowName;
	public ImageView rowIcon;
	
	public RackViewHandler(View theView, RackViewHandlerListener listener) {
		rareHandler = new RarityViewHandler(this, Rarity.RARE, theView);
		uncommonHandler = new RarityViewHandler(this, Rarity.UNCOMMON, theView);
		commonHandler = new RarityViewHandler(this, Rarity.COMMON, theView);
		rowName = (TextView) theView.findViewById(R.id.rowName);
		rowIcon = (ImageView) theView.findViewById(R.id.rowIcon);
		mOnClickListener = listener;
	}
	
	public void onItemClick(Rarity rarity) {
		if (mOnClickListener != null) {
			// The type is looked up when the tap happens, so setPosition must be called each time
			// the row is rebound.
			mOnClickListener.onInventoryItemClicked(mOnClickListener.getValueAt(mPosition), rarity);
		}
		
	}

	public void setPosition(int position) {
		mPosition = position;
	}
	
}
