package net.brisavia.codemon;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;

import net.brisavia.codemon.base.CodemonBaseActivity;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.ui.SortTypesAdapter;

/**
 * Codemon list with a sort-type dropdown in the action bar.
 */
public class CodemonListActivity extends CodemonBaseActivity implements ActionBar.OnNavigationListener {
	
	private SortTypesAdapter mSortingTypeAdapter;

	@Override
	protected CodemonBaseFragment createMainFragment() {
		// Load codemon list
		return CodemonListFragment.newInstance(getIntent().getExtras());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets createMainFragment read the new extras when the fragment is
		// rebuilt.
		setIntent(intent);
		// recreate fragment
		loadOnMainContainer(createMainFragment());
	}
	
	@Override
	public void onCreate(Bundle extras) {
		super.onCreate(extras);
		// The list fragment must be in place before the spinner reports its first selection.
		getSupportFragmentManager().executePendingTransactions();
		// set up sorting type spinner menu
		ActionBar actionBar = getSupportActionBar();
        // Set up the dropdown list navigation in the action bar.
		
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // Specify a SpinnerAdapter to populate the dropdown list.
        mSortingTypeAdapter = new SortTypesAdapter(getContext());

        // Set up the dropdown list navigation in the action bar.
        actionBar.setListNavigationCallbacks(mSortingTypeAdapter, this);
        
        // Select default position.
        String sortTypeString = PreferenceManager.getDefaultSharedPreferences(getContext())
        		.getString("codemon.list.sort.type.string", SortTypesAdapter.SortType.XpDesc.toString());
        // If no preference is stored, XpDesc is used. A stored string that is not a SortType name
        // makes valueOf throw.
        SortTypesAdapter.SortType defaultSortType = SortTypesAdapter.SortType.valueOf(sortTypeString);
        int pos = mSortingTypeAdapter.getPosition(defaultSortType);
        actionBar.setSelectedNavigationItem(pos);
	}
	

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		SortTypesAdapter.SortType sortType = mSortingTypeAdapter.getItem(itemPosition);
		((CodemonListFragment) getMainFragment()).onSortTypeChanged(sortType);
		return true;
	}
	

}
