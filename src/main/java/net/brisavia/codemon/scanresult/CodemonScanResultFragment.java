/*
 * Shows a newly scanned Codemon. The fragment reads the Codemon's local id and scan count from its
 * arguments, loads the Codemon from the provider, fills the shared detail views and the counter,
 * and plays the scan sound. The loaded Codemon is kept in mCodemon, where the menu handlers and
 * the release flow read it. The buttons and a successful release end the host activity with a
 * result code: RESULT_OK to keep scanning, RESULT_CANCELED to go back.
 */
package net.brisavia.codemon.scanresult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import net.brisavia.codemon.CodemonAdapter;
import net.brisavia.codemon.CodemonInfoBaseFragment;
import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.tutorial.Tutorial;
import net.brisavia.codemon.tutorial.TutorialInfo;
import net.brisavia.codemon.ui.dialogs.MyProgressDialog;
import net.brisavia.codemon.ui.dialogs.TextWithOkCancelDialog;
import net.brisavia.codemon.ui.dialogs.TextWithOkCancelDialog.OnOkClickListener;
import net.brisavia.codemon.util.CodemonUtils;

public class CodemonScanResultFragment extends CodemonInfoBaseFragment implements OnClickListener {

	/**
	 * Loaded once in onViewCreated, then read by getCodemon, the share and publish actions and the
	 * release callbacks.
	 */
	private Codemon mCodemon;

	/**
	 * The id is stored as a string and parsed back to a long in onViewCreated, so it must be a
	 * decimal number such as "42". numScans drives the counter text.
	 */
	public static CodemonScanResultFragment newInstance(String codemonId, int numScans) {
		final CodemonScanResultFragment fragment = new CodemonScanResultFragment();
		final Bundle args = new Bundle();
		args.putString("net.brisavia.codemon.id", codemonId);
		args.putInt("net.brisavia.barcode.numScans", numScans);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.scan_result_codemon;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Enables onCreateOptionsMenu, which adds the share, publish and release actions for this
		// Codemon.
		setHasOptionsMenu(true);

		String id = getArguments().getString("net.brisavia.codemon.id");
		// Reads the Codemon saved locally under this id; ScanResultActivity saves it before it
		// creates this fragment.
		mCodemon = Codemon.loadFromProvider(getContext(), Long.parseLong(id));
		// Records both elements of this Codemon as known races before the views are filled.
		CodemonUtils.setRaceKnown(getContext(), mCodemon.getElementPrimary(), mCodemon.getElementSecondary());
		assignValuesToViews(mCodemon);

		// A missing count defaults to 1, which shows the first-find text. For example, 3 is
		// formatted into scan_num_scans.
		int numScans = getArguments().getInt("net.brisavia.barcode.numScans", 1);
		TextView numScansView = (TextView) findViewById(R.id.scanCounter);
		if (numScans == 1) {
			numScansView.setText(getString(R.string.scan_first_find));
		} else {
			numScansView.setText(String.format(getString(R.string.scan_num_scans), numScans));
		}

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.scan_more).setOnClickListener(this);
		
		SoundManager.playSound(GameEvent.ScanNewItem);
		
		// Epic Codemon get an extra marker. The epic tutorial is marked completed right after it
		// is shown, so later epic scans skip it.
		if (mCodemon.isEpic()) {
			findViewById(R.id.epicCodemon).setVisibility(View.VISIBLE);
			if (Tutorial.shouldDisplay(getContext(), TutorialInfo.EPIC_CODEMON)) {
				Tutorial.show(TutorialInfo.EPIC_CODEMON, (CodemonBaseBaseActivity) getActivity());
				TutorialInfo.EPIC_CODEMON.markAsCompleted(getContext());
			}
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// Plain share: the epic or normal body text is formatted with the Codemon's name and
		// handed to any app that accepts a text/plain ACTION_SEND.
		if (item.getItemId() == R.id.menu_share) {
			int resId = R.string.share_codemon_body;
			if (mCodemon.isEpic()) {
				resId = R.string.share_codemon_epic_body;
			}
			String shareBody = String.format(getString(resId), mCodemon.getName());
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			startActivity(sharingIntent);
			handled = true;
		} else if (item.getItemId() == R.id.menu_facebook) {
			int resId = R.string.share_codemon_body;
			if (mCodemon.isEpic()) {
				resId = R.string.share_codemon_epic_body;
			}
			String shareEvent = "scan_codemon";
			if (mCodemon.isEpic()) {
				shareEvent = "scan_epic_codemon";
			}
			String shareBody = String.format(getString(resId), mCodemon.getName());
			getCodemonActivity().performPublish(shareBody, shareEvent);
			handled = true;
		} else if (item.getItemId() == R.id.menu_release_codemon) {
			askForDeleteConfirmation();
			handled = true;
		} else {
			// Any other item falls through to the base fragment.
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Confirming shows a progress dialog and asks the API to release the Codemon by its global id.
	 * On error, the progress is dismissed and the message is shown as a toast. On success, the
	 * local copy is deleted, a release sound plays and the activity finishes with RESULT_OK.
	 * Cancelling does nothing.
	 */
	protected final void askForDeleteConfirmation() {
		final TextWithOkCancelDialog dialog = new TextWithOkCancelDialog(getCodemonActivity(), R.string.codemon_release_title, R.string.codemon_release_text,
				R.string.codemon_release_yes, R.string.no, new OnOkClickListener() {

					// Held by the OK listener so that both API callbacks can dismiss the same
					// progress dialog.
					private MyProgressDialog mProgress;

					@Override
					public void onOkClick() {
						mProgress = new MyProgressDialog(getCodemonActivity(), R.string.progress_release_codemon);
						mProgress.show(CodemonScanResultFragment.this);
						ApiFactory.getInstance().codemonRelease(mCodemon.getGlobalId(), new GenericListener<Void>() {
							@Override
							public void onError(String message) {
								// The guard skips dismissing when no dialog exists or none is
								// showing.
								if (mProgress != null && mProgress.isShowing()) {
									mProgress.dismiss();
								}
								Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
							}
							
							@Override
							public void onOperationCompleted(Void result) {
								if (mProgress != null && mProgress.isShowing()) {
									mProgress.dismiss();
								}
								// The local row is removed only after the API reports success, so
								// a failed request leaves the Codemon in the database.
								mCodemon.deleteFromDb(getContext());
								SoundManager.playSound(GameEvent.ReleaseCodemon);
								// Any exception while closing the activity is ignored; the local
								// delete has already happened at this point.
								try {
									getActivity().setResult(Activity.RESULT_OK);
									getActivity().finish();
								} catch (Exception e) {
								}
							}
							
						});
					}

					@Override
					public void onCancelClick() {
					}

				});
		dialog.show(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.share, menu);
		// With an open session only the publish action is visible, otherwise only the plain share
		// action. The challenges entry of the shared menu is always hidden here.
		if (getCodemonActivity().isSessionOpen()) {
			menu.findItem(R.id.menu_share).setVisible(false);
			menu.findItem(R.id.menu_facebook).setVisible(true);
		} else {
			menu.findItem(R.id.menu_share).setVisible(true);
			menu.findItem(R.id.menu_facebook).setVisible(false);
		}
		menu.findItem(R.id.menu_codemon_challenges).setVisible(false);
	}

	/**
	 * Fills the detail area through the base class, then applies the list row holder to the whole
	 * root view to set the remaining fields.
	 */
	private void assignValuesToViews(Codemon codemon) {
		setMainDetails(codemon, R.id.mainCodemonLayout);
		CodemonAdapter.CodemonListViewHolder cvh = new CodemonAdapter.CodemonListViewHolder(getView());
		cvh.setValues(codemon);
	}

	@Override
	public void onClick(View v) {
		SoundManager.playSound(GameEvent.Select);
		switch (v.getId()) {
			case R.id.scan_more:
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
				break;
			case R.id.back:
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
				break;
		}
	}

	/**
	 * Supplies the loaded Codemon to the base info fragment.
	 */
	@Override
	protected Codemon getCodemon() {
		return mCodemon;
	}

}
