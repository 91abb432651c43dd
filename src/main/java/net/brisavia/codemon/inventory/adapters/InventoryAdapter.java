/*
 * Shelf adapter that fills each ModifierType row's rarity slots from stored item counts. It loads
 * a rarity-to-type count table once, at construction, from the subclass's content URI. Each slot
 * is then shown with its amount, the modifier's color and an image, or with an empty-item image
 * when the count is zero.
 */
package net.brisavia.codemon.inventory.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;

import java.util.HashMap;

import net.brisavia.codemon.dao.RackDao;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;

public abstract class InventoryAdapter extends RackViewAdapter {

	/**
	 * Outer key is the rarity's string form and inner key is the type's string form, giving the
	 * count owned.
	 */
	private HashMap<String, HashMap<String, Integer>> mCount;

	public InventoryAdapter(Context context) {
		super(context);
		// getContentUri runs here, during construction, so a subclass must return it without
		// relying on its own fields; counts are not refreshed after this.
		mCount = RackDao.getCount(context.getContentResolver(), getContentUri());
	}

	@Override
	protected void populateCollapsedRow(RarityViewHandler handler, ModifierType value, Rarity rarity, Context context) {
		if (!value.hasRarity(rarity)) {
			// Slots a modifier cannot have are hidden but keep their space, so the three columns
			// stay aligned.
			handler.setVisibility(View.INVISIBLE);
		} else {
			handler.setVisibility(View.VISIBLE);

			int numTotal = getCount(value, rarity);
			handler.setAmount(numTotal);

			if (numTotal > 0) {
				int numSelling = RackDao.getSellingCount(context.getContentResolver(), getContentUri(), value, rarity);
				// The count is colored as available only while some are not already for sale, e.g.
				// total 3 with 2 selling is available, 3 with 3 selling is not.
				handler.setItemAvailable(numSelling < numTotal);
				
				int color = context.getResources().getColor(value.getColor());
				
				handler.overlayImage.setImageResource(getImageDrawableOverlayResId(rarity));
				
				handler.slotImage.setVisibility(View.VISIBLE);
				handler.slotImage.setColorFilter(color, PorterDuff.Mode.SRC_IN);
				handler.slotImage.setImageResource(getImageDrawableResId(rarity));
			} else {
				handler.slotImage.setVisibility(View.GONE);
				handler.overlayImage.setImageResource(getEmptyItemDrawableResId(rarity));
			}
		}
	}

	private int getCount(ModifierType type, Rarity rarity) {
		// A type missing from the rarity's map reads as 0, e.g. no entry for a type gives an empty
		// slot.
		Integer count = mCount.get(rarity.toString()).get(type.toString());
		return count != null ? count : 0;
	}

	protected abstract int getEmptyItemDrawableResId(Rarity rarity);

}
