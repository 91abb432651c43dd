/*
 * Lists battles stored on the device, optionally filtered by a codemon id taken from the host
 * activity's intent, through a cursor-backed adapter. LoadChallengesTask queries BattlesDao off
 * the main thread and swaps the resulting cursor into the adapter; it runs on view creation, on
 * every resume and after the stored battles are cleared. Tapping a row opens
 * ChallengeResultActivity for that position, and a menu item deletes stored battles after a yes/no
 * dialog. The adapter's cursor is released when the view is destroyed.
 */
package net.brisavia.codemon.challenges;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.challenges.adapters.ChallengeViewBinder;
import net.brisavia.codemon.challenges.adapters.MyLocalAdapter;
import net.brisavia.codemon.dao.BattlesDao;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.ServerListHandler;

public class StoredChallengesFragment extends CodemonBaseFragment implements
		AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

	/**
	 * One id serves both for adding the clear item and for matching it in onOptionsItemSelected.
	 */
	private static final int MENU_CLEAR = 0;
	private MyLocalAdapter mStoredChallegesAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);

		// The from columns pair with the view ids below by index, ten each; owner and winner
		// appear twice because two views each bind them, e.g. index 3 "challenger_owner" feeds
		// challengerLevelUp and index 4 "winner" feeds challengerWin.
		String[] from = new String[] {
				"challenger_element_primary",
				"challenger_element_secondary",
				"challenger_owner",
				"challenger_owner",
				"winner",
				"challengee_element_primary",
				"challengee_element_secondary",
				"challengee_owner",
				"challengee_owner",
				"winner"
		};

		// Starts with no cursor; rows appear only once LoadChallengesTask delivers one.
		mStoredChallegesAdapter = new MyLocalAdapter(getContext(),
				R.layout.challenge_list_item, null, from, new int[] {
						R.id.challengerImage, R.id.challengerName,
						R.id.challengerOwner, R.id.challengerLevelUp,
						R.id.challengerWin, R.id.challengeeImage,
						R.id.challengeeName, R.id.challengeeOwner,
						R.id.challengeeLevelUp, R.id.challengeeWin });

		mStoredChallegesAdapter.setViewBinder(new ChallengeViewBinder());

		// Together with onResume this runs the query twice when the screen first appears.
		loadStoredChallenges();

		ServerListHandler listSaved = (ServerListHandler) findViewById(R.id.list);

		listSaved.setAdapter(mStoredChallegesAdapter);
		listSaved.setOnItemClickListener(this);

	}

	private void loadStoredChallenges() {
		new LoadChallengesTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SoundManager.playSound(GameEvent.Select);
		Intent i = new Intent(getContext(), ChallengeResultActivity.class);

		// A list position is sent rather than a row id, so the result screen must resolve it
		// against the same ordering and filter.
		i.putExtra("challenge.local.position",
				position);

		// Forwarding the id lets the result screen apply the same codemon filter this list used.
		String codemonId = getActivity().getIntent().getStringExtra(
				StoredChallengesActivity.EXTRA_CODEMON_ID);
		if (codemonId != null) {
			i.putExtra(StoredChallengesActivity.EXTRA_CODEMON_ID, codemonId);
		}
		startActivity(i);

	}

	public class LoadChallengesTask extends AsyncTask<Void, Void, Cursor> {
		@Override
		protected Cursor doInBackground(Void... params) {
			Cursor cursor = null;
			try {
				String codemonId = getActivity().getIntent().getStringExtra(
						StoredChallengesActivity.EXTRA_CODEMON_ID);
				cursor = BattlesDao.getAllChallengesCursor(getActivity(),
						codemonId);
			} catch (NullPointerException e) {
				// activity is null, fragment detached. Use the same
				// cursor to restore the view
			}
			// Null when the fragment had no activity; onPostExecute then leaves the current cursor
			// in place.
			return cursor;

		}

		@Override
		protected void onPostExecute(Cursor c) {
			super.onPostExecute(c);
			if (c != null) {
				mStoredChallegesAdapter.changeCursor(c);
				mStoredChallegesAdapter.notifyDataSetChanged();
				// Looked up again because the view may have been destroyed while the query ran.
				ServerListHandler listSaved = (ServerListHandler) findViewById(R.id.list);
				if (listSaved != null) {
					listSaved.onNetworkOperationCompleted(mStoredChallegesAdapter
							.getCount());
				}
			}

		}
	}

	@Override
	public void onResume() {
        super.onResume();
		loadStoredChallenges();
	}

	@Override
	public void onDestroyView() {
		if (mStoredChallegesAdapter != null) {
			// Detaches the cursor from the adapter so it is not kept once the view is gone.
			mStoredChallegesAdapter.changeCursor(null);
		}
		super.onDestroyView();
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
		MenuItem m = menu.add(0, MENU_CLEAR, 0,
				R.string.stored_challenges_menu_clear);
		m.setIcon(R.drawable.ic_menu_delete);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
        // The base class gets the first chance; only items it leaves unhandled are checked against
        // MENU_CLEAR, and result stays true when it did handle them.
        boolean ret = super.onOptionsItemSelected(item);
		if (!ret) {
			switch (item.getItemId()) {

			case MENU_CLEAR:
				SoundManager.playSound(GameEvent.Select);
				showClearConfirmationDialog();
				break;

			default:
				result = false;
				break;
			}
		}
		return result;
	}

	private void showClearConfirmationDialog() {
		new AlertDialog.Builder(getContext())
				.setTitle(R.string.stored_challenges_clear_title)
				.setMessage(R.string.stored_challenges_clear_text)
				.setPositiveButton(R.string.yes, this)
				.setNegativeButton(R.string.no, this).create().show();

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// deleteAll receives no codemon id, only the activity; the reload then shows whatever
			// the query returns afterwards.
			BattlesDao.deleteAll(getActivity());
			loadStoredChallenges();
			dialog.dismiss();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.dismiss();
			break;

		default:
			break;
		}

	}
}
