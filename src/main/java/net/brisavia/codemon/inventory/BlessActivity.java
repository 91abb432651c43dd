/*
 * Hosts AurasInventoryFragment and passes its own intent extras, including any action, to it as
 * arguments.
 */
package net.brisavia.codemon.inventory;

import android.os.Bundle;

import net.brisavia.codemon.base.CodemonBaseActivity;
import net.brisavia.codemon.base.CodemonBaseFragment;

public class BlessActivity extends CodemonBaseActivity {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected CodemonBaseFragment createMainFragment() {
		AurasInventoryFragment fragment =  new AurasInventoryFragment();
		Bundle args = getIntent().getExtras();
		// Without extras this substitutes an empty bundle, so the fragment's getArguments is never
		// null.
		if (args == null) {
			args = new Bundle();
		}
		fragment.setArguments(args);
		return fragment;
	}

}
