/*
 * A square inventory slot with a base image and an overlay. Aura items use rarity-based aura
 * drawables, and other items use the scroll background with a spell overlay. The base image is
 * tinted with the colour of the item's type. A null item restores the default empty image and
 * hides the overlay.
 */
package net.brisavia.codemon.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.brisavia.codemon.R;
import net.brisavia.codemon.game.Aura;
import net.brisavia.codemon.game.GameItemType;
import net.brisavia.codemon.game.InventoryItem;
import net.brisavia.codemon.game.Spell;

public class ItemView extends RelativeLayout {

	private ImageView mItemImageView;
	/**
	 * Shown for an empty slot. It can be replaced with setDefaultView(int) before setItem(null) is
	 * called.
	 */
	private int mDefaultView = R.drawable.aura_common_empty;
	private ImageView mItemOverlayView;

	public ItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater myinflater = LayoutInflater.from(context);
		View singleItem = myinflater.inflate(R.layout.inventory_single_item, null);
		addView(singleItem);
		mItemImageView = (ImageView) findViewById(R.id.itemElementImage);
		mItemOverlayView = (ImageView) findViewById(R.id.itemElementOverlay);
	}

	public ItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ItemView(Context context) {
		this(context, null);
	}

	public void setDefaultView(int imageResId) {
		mDefaultView = imageResId;
	}

	public void setItem(InventoryItem item) {
		if (item == null) {
			setDefaultView();
		} else {
			mItemOverlayView.setVisibility(VISIBLE);
			// Non-aura items keep this scroll background, and only their overlay depends on
			// rarity.
			int drawableResId = R.drawable.scroll_bg;
			int drawableOverlayResId;
			if (item.getGameItemType() == GameItemType.Aura) {
				drawableResId = Aura.getImageDrawableResId(item.getRarity());
				drawableOverlayResId = Aura.getImageDrawableOverlayResId(item.getRarity());
			} else {
				drawableOverlayResId = Spell.getImageDrawableOverlayResId(item.getRarity());
			}
			int color = getContext().getResources().getColor(item.getType().getColor());

			mItemImageView.setImageResource(drawableResId);
			// SRC_IN keeps the image's alpha shape and fills it with the type colour.
			mItemImageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			mItemOverlayView.setImageResource(drawableOverlayResId);
			// The overlay is drawn in its own colours, with no tint.
			mItemOverlayView.setColorFilter(null);
		}
	}

	private void setDefaultView() {
		mItemImageView.setImageResource(mDefaultView);
		mItemImageView.setColorFilter(null);
		mItemOverlayView.setVisibility(INVISIBLE);
	}

}
