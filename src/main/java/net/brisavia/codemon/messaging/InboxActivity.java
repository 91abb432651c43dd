/*
 * Hosts the inbox screen, supplying InboxFragment as its main fragment, and names the preference
 * key InboxFragment resets on resume.
 */
package net.brisavia.codemon.messaging;

import net.brisavia.codemon.base.CodemonBaseActivity;
import net.brisavia.codemon.base.CodemonBaseFragment;

public class InboxActivity extends CodemonBaseActivity {

    public static final String PREF_NUM_UNREAD = "pref.num.unread.inboc.int";

    @Override
    protected CodemonBaseFragment createMainFragment() {
        return new InboxFragment();
    }
}
