/*
 * Hosts the fragment that shows another player's profile; callers pass that player's name and
 * numeric id through the two intent extras declared here.
 */
package net.brisavia.codemon.players;

import net.brisavia.codemon.base.CodemonBaseActivity;
import net.brisavia.codemon.base.CodemonBaseFragment;

public class OtherProfileActivity extends CodemonBaseActivity {
	public static final String EXTRA_USERNAME = "intent.extra.username";
	public static final String EXTRA_USER_ID = "intent.extra.userid.long";
	@Override
	protected CodemonBaseFragment createMainFragment() {
		return new OtherProfileFragment();
	}

}
