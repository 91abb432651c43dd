/*
 * Callback receiving the potion type of a tapped potion shelf slot.
 */
package net.brisavia.codemon.inventory.adapters;

import net.brisavia.codemon.game.PotionType;

public interface OnPotionClickListener {

	public abstract void onItemClick(PotionType type);

}
