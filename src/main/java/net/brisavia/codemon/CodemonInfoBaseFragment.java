package net.brisavia.codemon;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.challenges.StoredChallengesActivity;
import net.brisavia.codemon.game.Codemon;

/**
 * Base of the screens showing one codemon. Its menu holds the challenges and release entries;
 * subclasses handle release and may hide the challenges one.
 */
public abstract class CodemonInfoBaseFragment extends CodemonBaseFragment {

	protected abstract Codemon getCodemon();

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.codemon_details, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_codemon_challenges) {
			Intent i = new Intent(getContext(), StoredChallengesActivity.class);
			i.putExtra(StoredChallengesActivity.EXTRA_CODEMON_ID, getCodemon().getId());
			startActivity(i);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
