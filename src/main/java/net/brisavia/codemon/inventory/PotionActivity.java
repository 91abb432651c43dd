/*
 * Hosts a PotionsFragment, passing the launching intent's extras, such as EXTRA_HP_ONLY and the
 * inventory action, on as its arguments.
 */
package net.brisavia.codemon.inventory;

import android.os.Bundle;

import net.brisavia.codemon.base.CodemonBaseActivity;
import net.brisavia.codemon.base.CodemonBaseFragment;

public class PotionActivity extends CodemonBaseActivity {
	public static final String EXTRA_HP_ONLY = "extra.show.only.healing.potions.boolean";
	
	@Override
	protected CodemonBaseFragment createMainFragment() {
		PotionsFragment f = new PotionsFragment();
		Bundle extras = getIntent().getExtras();
		// An empty Bundle keeps the fragment's arguments non-null.
		if (extras == null) {
			extras = new Bundle();
		}
		f.setArguments(extras);
		return f;
	}
}
