package android.support.v4.app;

import java.util.List;

import net.brisavia.codemon.CodemonListFragment;
import net.brisavia.codemon.ui.SortTypesAdapter;

/**
 * Reaches the fragments a FragmentManager holds.
 */
public final class SupportFragmentCodemonUtil {

	private SupportFragmentCodemonUtil() {
	}

	/**
	 * Every active CodemonListFragment, for example each page of a pager, gets the new sort type.
	 */
	public static void dispatchSortTypeChanged(FragmentManager fm, SortTypesAdapter.SortType type) {
		// This is the manager's active list: null before the first fragment, with nulls for
		// removed ones.
		List<Fragment> fragments = fm.getFragments();
		if (fragments == null) {
			return;
		}
		for (Fragment f : fragments) {
			if (f instanceof CodemonListFragment) {
				((CodemonListFragment) f).onSortTypeChanged(type);
			}
		}
	}
}
