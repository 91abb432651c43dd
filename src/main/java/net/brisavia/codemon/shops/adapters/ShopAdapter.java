/*
 * Rack adapter for shops whose collapsed rows show one slot per rarity without stock amounts. Each
 * slot is tinted with its modifier type's colour and given the rarity's slot and overlay images.
 * Subclasses supply the value shown for each type and rarity.
 */
package net.brisavia.codemon.shops.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;

import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.inventory.adapters.RackViewAdapter;
import net.brisavia.codemon.inventory.adapters.RarityViewHandler;

public abstract class ShopAdapter extends RackViewAdapter {

	public ShopAdapter(final Context context) {
		super(context);
	}
	
	@Override
	protected void populateCollapsedRow(RarityViewHandler rarityHandler, ModifierType type, Rarity rar, Context c){
		// Rarities the type lacks are hidden with INVISIBLE, so the remaining slots keep their
		// positions.
		if  (!type.hasRarity(rar)){
			rarityHandler.setVisibility(View.INVISIBLE);
		}else{
			rarityHandler.setVisibility(View.VISIBLE);
			// GONE hides the amount text and also frees its space.
			rarityHandler.amountText.setVisibility(View.GONE);
			
			int color = c.getResources().getColor(type.getColor());
			// SRC_IN replaces the slot image's colours with the type colour and keeps the image's
			// transparency, so one slot image can serve every type.
			rarityHandler.slotImage.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			rarityHandler.overlayImage.setImageResource(getImageDrawableOverlayResId(rar));
			rarityHandler.slotImage.setImageResource(getImageDrawableResId(rar));
		}
	}
	
	/**
	 * Returns the value shown for the given type and rarity
	 */
	protected abstract int getValue(ModifierType type, Rarity rarity);
}
