/*
 * Shows codemon details in a ViewPager whose pages come from a CodemonsCursorAdapter, and lets the
 * user release the codemon shown. setupFilter picks the page source from the intent extras: a
 * non-negative position pages through the cursor set earlier with the static setSharedCursor, and
 * otherwise a single codemon is shown by id; onNewIntent runs this again. A release goes through a
 * confirmation dialog and a server call with a progress dialog. On success the codemon is removed
 * locally, counters and achievements are updated, and the activity finishes with RESULT_OK.
 */
package net.brisavia.codemon;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.challenges.StoredChallengesActivity;
import net.brisavia.codemon.challenges.adapters.CodemonsCursorAdapter;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.dialogs.MyProgressDialog;
import net.brisavia.codemon.ui.dialogs.TextWithOkCancelDialog;
import net.brisavia.codemon.util.Constants;

public class CodemonDetailActivity extends CodemonBaseBaseActivity {

	public static final String EXTRAS_CODEMON_POSITION = "extras.codemon.position";
	public static final String EXTRAS_CODEMON_ID = "extras.codemon.id.string";

	/**
	 * Static so a caller can hand over its list cursor before it starts this activity; it is read
	 * only in setupFilter, when a position extra is present.
	 */
	private static Cursor sCursor;

	private ViewPager mPager;
	private CodemonsCursorAdapter mAdapter;

	private MyProgressDialog mProgress;

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes getIntent return the new extras, both here and later.
		setIntent(intent);
		setupFilter(getIntent().getExtras());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_pager);

		mAdapter = new CodemonsCursorAdapter(getSupportFragmentManager(), this);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		// The adapter both supplies the pages and receives page-change events.
		mPager.setOnPageChangeListener(mAdapter);

		setupFilter(getIntent().getExtras());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.codemon_details, menu);
		// The challenge-history entry is hidden when the history feature is turned off in
		// Constants.
		if (!Constants.enableCodemonHistory()) {
			menu.findItem(R.id.menu_codemon_challenges).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_codemon_challenges) {
			// Both menu actions act on the codemon the adapter currently reports.
			Codemon codemon = mAdapter.getCodemon();
			Intent i = new Intent(CodemonDetailActivity.this,
					StoredChallengesActivity.class);
			i.putExtra("extra.codemon.id.string",
					codemon.getId());
			startActivity(i);
		} else if (item.getItemId() == R.id.menu_release_codemon) {
			// a codemon that is being sold or on challenge can't be released
			Codemon codemon = mAdapter.getCodemon();
			// A sale is checked before a challenge, so a codemon in both states gets the sale
			// message.
			if (codemon.isBeingSold()) {
				Toast.makeText(this,
						getString(R.string.error_codemon_being_sold),
						Toast.LENGTH_SHORT).show();
			} else if (codemon.isOnChallenge()) {
				Toast.makeText(this,
						getString(R.string.error_codemon_is_on_challenge),
						Toast.LENGTH_SHORT).show();
			} else {
				askForDeleteConfirmation();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	protected final void askForDeleteConfirmation() {

		TextWithOkCancelDialog dialog = new TextWithOkCancelDialog(this,
				R.string.codemon_release_title, R.string.codemon_release_text,
				R.string.codemon_release_yes, R.string.no,
				new TextWithOkCancelDialog.OnOkClickListener() {

					@Override
					public void onOkClick() {
						// The codemon is read again when OK is clicked, so it is the page shown at
						// that moment.
						Codemon codemon = mAdapter.getCodemon();
						mProgress = new MyProgressDialog(
								CodemonDetailActivity.this,
								R.string.progress_release_codemon);
						mProgress.show(CodemonDetailActivity.this);

						ApiFactory.getInstance().codemonRelease(
								codemon.getGlobalId(),
								new GenericListener<Void>() {

									@Override
									public void onError(String errorId) {
										// The progress dialog is dismissed only if it exists and
										// is still showing.
										if (mProgress != null
												&& mProgress.isShowing()) {
											mProgress.dismiss();
										}
										Toast.makeText(
												CodemonDetailActivity.this,
												errorId, Toast.LENGTH_LONG)
												.show();
									}

									@Override
									public void onOperationCompleted(Void result) {
										if (mProgress != null
												&& mProgress.isShowing()) {
											mProgress.dismiss();
										}
										// The local delete runs only after the server has
										// confirmed the release.
										deleteCodemonCompleted();
									}

								});
					}

					@Override
					public void onCancelClick() {
					}
				});

		dialog.show(this);
	}

	private void deleteCodemonCompleted() {

		Codemon codemon = mAdapter.getCodemon();

		// The codemon is removed from the local database before the counters, achievements and
		// result are updated.
		codemon.deleteFromDb(this);

		SoundManager.playSound(GameEvent.ReleaseCodemon);
		ApiFactory.getInstance().getLoggedInUser()
				.updateReleaseCounter(codemon.getLevel());

		Application.checkAchievements(this);

		setResult(RESULT_OK);
		// finish only schedules the close, so the analytics event below still runs.
		finish();

		GoogleAnalyticsTracker.getInstance().trackEvent("release",
				codemon.getName(), String.valueOf(codemon.getLevel()), 1);

	}

	private void setupFilter(Bundle extras) {

		// -1 when the extra is missing, which selects single-codemon mode by id.
		int position = extras.getInt(EXTRAS_CODEMON_POSITION, -1);
		String codemonId = extras.getString(EXTRAS_CODEMON_ID);

		if (position >= 0) {
			mAdapter.setCursor(sCursor);
		} else {
			mAdapter.setSingleCodemonMode(codemonId);
		}

		mAdapter.notifyDataSetChanged();
		mPager.setCurrentItem(position);

	}

	/**
	 * Must be called before this activity is started with a position extra, because setupFilter
	 * hands sCursor to the adapter.
	 */
	public static void setSharedCursor(Cursor cursor) {
		sCursor = cursor;
	}
}
