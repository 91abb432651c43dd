/*
 * Hosts StoredChallengesFragment; EXTRA_CODEMON_ID in the launching intent carries an optional
 * codemon id the fragment uses to filter stored battles.
 */
package net.brisavia.codemon.challenges;

import net.brisavia.codemon.base.CodemonBaseActivity;
import net.brisavia.codemon.base.CodemonBaseFragment;

public class StoredChallengesActivity extends CodemonBaseActivity {
    public static final String EXTRA_CODEMON_ID = "extra.codemon.id.string";

    @Override
    protected CodemonBaseFragment createMainFragment() {
        return new StoredChallengesFragment();
    }

}
