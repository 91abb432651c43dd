/*
 * Activity whose single main fragment lists another player's challenges. EXTRA_USERNAME is the
 * intent extra key it exposes to callers.
 */
package net.brisavia.codemon;

import net.brisavia.codemon.base.CodemonBaseActivity;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.challenges.OtherPlayerChallengesFragment;

public class OtherProfileChallengesActivity extends CodemonBaseActivity {

	public static final String EXTRA_USERNAME = "extra.challenges.username";

	@Override
	protected CodemonBaseFragment createMainFragment() {
		return new OtherPlayerChallengesFragment();
	}
}
