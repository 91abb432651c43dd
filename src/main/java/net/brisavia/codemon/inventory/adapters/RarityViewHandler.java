/*
 * Binds one rarity slot of a ModifierType shelf row and sends taps on its overlay image to the
 * parent RackViewHandler with this slot's rarity. The constructor picks the common, uncommon or
 * rare views and loads two amount colors once. InventoryAdapter then calls setVisibility,
 * setAmount and setItemAvailable on each bind to show or hide the slot, show the count and color
 * it.
 */
package net.brisavia.codemon.inventory.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.brisavia.codemon.R;
import net.brisavia.codemon.game.Rarity;

public class RarityViewHandler implements View.OnClickListener {
	private Rarity mRarity;
	private RackViewHandler mParent;
	public TextView amountText;
	public ImageView slotImage;
	public ImageView overlayImage;
	/**
	 * Resolved once here so each bind only switches text color.
	 */
	private int mColorOk;
	private int mColorNot;

	
	public RarityViewHandler(RackViewHandler viewHandler, Rarity rarity, View theView) {
		mRarity = rarity;
		mParent = viewHandler;
		
		Context context = theView.getContext();
		mColorOk = context.getResources().getColor(R.color.shelfAmount);
		mColorNot = context.getResources().getColor(R.color.shelfAmountInvalid);
		
		// Any rarity other than these three leaves the views null, and setting the listener below
		// then throws NullPointerException.
		switch (rarity) {
			case COMMON:
				amountText = (TextView) theView.findViewById(R.id.commonAmount);
				slotImage = (ImageView) theView.findViewById(R.id.commonSlot);
				overlayImage = (ImageView) theView.findViewById(R.id.commonSlotOverlay);
				break;
			case UNCOMMON:
				amountText = (TextView) theView.findViewById(R.id.uncommonAmount);
				slotImage = (ImageView) theView.findViewById(R.id.uncommonSlot);
				overlayImage = (ImageView) theView.findViewById(R.id.uncommonSlotOverlay);
				break;
			case RARE:
				amountText = (TextView) theView.findViewById(R.id.rareAmount);
				slotImage = (ImageView) theView.findViewById(R.id.rareSlot);
				overlayImage = (ImageView) theView.findViewById(R.id.rareSlotOverlay);
				break;
			default:
				break;
		}
	
		overlayImage.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		mParent.onItemClick(mRarity);
	}


	public void setAmount(int amount) {
		// Zero hides the number but keeps its old text; any other value, negative included, is
		// shown.
		if (amount == 0) {
			amountText.setVisibility(View.INVISIBLE);
		} else {
			amountText.setVisibility(View.VISIBLE);
			amountText.setText(String.valueOf(amount));
		}
		
	}

	public void setVisibility(int visibility) {
		slotImage.setVisibility(visibility);
		amountText.setVisibility(visibility);
		overlayImage.setVisibility(visibility);
		
		// Only GONE removes the click listener; VISIBLE and INVISIBLE set it again, so a slot that
		// was GONE becomes clickable once shown.
		if (visibility == View.GONE) {
			overlayImage.setOnClickListener(null);
		} else {
			overlayImage.setOnClickListener(this);
		}
	}

	/**
	 * True gives the normal amount color and false the invalid one; InventoryAdapter passes true
	 * while fewer are selling than owned.
	 */
	public void setItemAvailable(boolean canSell) {
		if (canSell) {
			amountText.setTextColor(mColorOk);
		} else {
			amountText.setTextColor(mColorNot);
		}
	}

}
