/*
 * Binds one rarity slot of a potion shelf row. The constructor picks the common, uncommon or rare
 * amount text, slot image and overlay image from the row view and records that slot as column 0, 1
 * or 2. A tap on the overlay goes to the owning PotionRackViewHandler with that column, and
 * setAmountAndPotionType shows a potion image with its count, an empty-potion image, or nothing.
 */
package net.brisavia.codemon.inventory.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.brisavia.codemon.R;
import net.brisavia.codemon.game.PotionType;
import net.brisavia.codemon.game.Rarity;

public class PotionViewHandler implements View.OnClickListener {
	private PotionsRackAdapter.PotionRackViewHandler mParent;
	/**
	 * Column index the row handler uses to look up the potion type: 0 common, 1 uncommon, 2 rare.
	 */
	private int mColumn;
	public TextView amountText;
	public ImageView slotImage;
	public ImageView overlayImage;

	public PotionViewHandler(PotionsRackAdapter.PotionRackViewHandler viewHandler, Rarity rarity, View theView) {
		
		mParent = viewHandler;

		// Only COMMON, UNCOMMON and RARE are handled; any other rarity leaves the views null and
		// the calls after the switch throw NullPointerException.
		switch (rarity) {
			case COMMON:
				amountText = (TextView) theView.findViewById(R.id.commonAmount);
				slotImage = (ImageView) theView.findViewById(R.id.commonSlot);
				overlayImage = (ImageView) theView.findViewById(R.id.commonSlotOverlay);
				mColumn = 0;
				break;
			case UNCOMMON:
				amountText = (TextView) theView.findViewById(R.id.uncommonAmount);
				slotImage = (ImageView) theView.findViewById(R.id.uncommonSlot);
				overlayImage = (ImageView) theView.findViewById(R.id.uncommonSlotOverlay);
				mColumn = 1;
				break;
			case RARE:
				amountText = (TextView) theView.findViewById(R.id.rareAmount);
				slotImage = (ImageView) theView.findViewById(R.id.rareSlot);
				overlayImage = (ImageView) theView.findViewById(R.id.rareSlotOverlay);
				mColumn = 2;
				break;
			default:
				break;
		}
	
		// Potions are drawn only on the overlay; nothing in this class shows the slot image again.
		slotImage.setVisibility(View.INVISIBLE);
		overlayImage.setOnClickListener(this);
	}


	@Override
	public void onClick(View paramView) {
		mParent.onItemClick(mColumn);
	}

	public void setAmountAndPotionType(int amount, PotionType type) {
		// A null type hides the whole slot, as for the shelf position that has no potion.
		if (type == null) {
			amountText.setVisibility(View.INVISIBLE);
			overlayImage.setVisibility(View.INVISIBLE);
		} else {
			overlayImage.setVisibility(View.VISIBLE);
			// Zero shows the potion's empty image without a number; e.g. 4 shows the full image
			// and "4".
			if (amount == 0) {
				amountText.setVisibility(View.INVISIBLE);
				overlayImage.setImageResource(type.getEmptyImageResId());
			} else {
				overlayImage.setImageResource(type.getImageResId());
				amountText.setVisibility(View.VISIBLE);
				amountText.setText(String.valueOf(amount));
			}
		}
	}
}
