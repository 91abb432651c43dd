/*
 * Hosts SpellsInventoryFragment as a listing screen, forwarding the intent's extras, or an empty
 * Bundle, as the fragment's arguments.
 */
package net.brisavia.codemon.inventory;

import android.os.Bundle;

import net.brisavia.codemon.base.CodemonBaseFragment;

public class ScrollActivity extends ItemListingActivity {

	@Override
	protected CodemonBaseFragment createMainFragment() {
		SpellsInventoryFragment f = new SpellsInventoryFragment();
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		f.setArguments(extras);
		return f;
	}
}
