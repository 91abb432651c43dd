/*
 * Callback for a tapped shelf slot, given the row's modifier type and the slot's rarity.
 */
package net.brisavia.codemon.inventory.adapters;

import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;

public interface OnInventoryItemClickListener {
	public abstract void onInventoryItemClicked(ModifierType type, Rarity rarity);
}
