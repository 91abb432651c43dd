/*
 * Holds the intent keys and action value shared between item listing screens and their callers.
 */
package net.brisavia.codemon.inventory;

import net.brisavia.codemon.base.CodemonBaseActivity;

public abstract class ItemListingActivity extends CodemonBaseActivity {
    public static final String EXTRA_FILTER = "params.inventory.filter";
    /**
     * When this extra equals ACTION_SELECT, AurasInventoryFragment returns the tapped item instead
     * of showing its details.
     */
    public static final String EXTRA_ACTION = "params.inventory.action";
    public static final String ACTION_SELECT = "action.select";

    public static final String SELECTED_TYPE = "return.param.type";
    /**
     * RARITY and MODIFIER_TYPE carry the selected item back in the result intent as enum names.
     */
    public static final String RARITY = "net.brisavia.codemon.rarity.string";
    public static final String MODIFIER_TYPE = "net.brisavia.codemon.modifiertype.string";
}
