/*
 * Main dashboard screen. Its buttons open the game's activities, and each resume refreshes the
 * notification badges from the DAOs and preferences. It enables or disables the codex and codiseum
 * depending on whether any codemons are owned, and keeps the two animated images running. The scan
 * button first checks for camera autofocus and shows a one-time warning on devices without it,
 * stored as a boolean in default shared preferences.
 */
package net.brisavia.codemon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.challenges.CodiseumActivity;
import net.brisavia.codemon.codebook.CodebookWithArcaneActivity;
import net.brisavia.codemon.dao.AurasShopDao;
import net.brisavia.codemon.dao.BattlesDao;
import net.brisavia.codemon.dao.CodemonDao;
import net.brisavia.codemon.dao.CodemonShopDao;
import net.brisavia.codemon.dao.EventsDao;
import net.brisavia.codemon.dao.SpellsShopDao;
import net.brisavia.codemon.game.EventInfo;
import net.brisavia.codemon.help.HelpActivity;
import net.brisavia.codemon.players.ProfileActivity;
import net.brisavia.codemon.players.PushPreferencesActivity;
import net.brisavia.codemon.quest.Quest;
import net.brisavia.codemon.quest.QuestActivity;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.tutorial.Tutorial;
import net.brisavia.codemon.tutorial.TutorialInfo;
import net.brisavia.codemon.ui.dialogs.TextWithOkCancelDialog;
import net.brisavia.codemon.ui.dialogs.TextWithOkDialog;
import net.brisavia.codemon.util.BarcodeUtil;

public class DashboardFragment extends CodemonBaseFragment implements
		View.OnClickListener, RewardDialog.RewardDialogDismissListener {

	/**
	 * Default shared preferences key that is set to true once the user accepts the no-autofocus
	 * warning.
	 */
	private static final String PREF_AUTOFOCUS_DIALOG_SHOWN = "net.brisavia.codemon.autofocus_warning.shown.boolean";

	@Override
	protected int getLayoutResId() {
		return R.layout.newmain;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Registers for options-menu callbacks so that onCreateOptionsMenu can add the dashboard
		// menu.
		setHasOptionsMenu(true);
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Routes each dashboard button to onClick. A button missing here gets no handler, and
	 * onClick's switch must list its id for it to open anything.
	 */
	public void setClickListeners() {
		findViewById(R.id.scanButton).setOnClickListener(this);
		findViewById(R.id.codemonListButton).setOnClickListener(this);
		findViewById(R.id.openMarketButton).setOnClickListener(this);
		findViewById(R.id.showChallengesButton).setOnClickListener(this);
		findViewById(R.id.viewProfileButton).setOnClickListener(this);
		findViewById(R.id.questButton).setOnClickListener(this);
		findViewById(R.id.showInventoryButton).setOnClickListener(this);
		findViewById(R.id.summonButton).setOnClickListener(this);
	}

	/**
	 * Runs every time the dashboard returns to the foreground, so each badge and each enabled
	 * state is recomputed from current data rather than kept from before.
	 */
	@Override
	public void onResume() {
		super.onResume();

		CodemonListFragment.resetSearchSaveParams(getBaseContext());

		// Check if we have accepted challenges...
		int accepted = BattlesDao.getAcceptedChallenges(getContext());
		int directChallenges = BattlesDao.getNumDirectChallenges(getContext());
		// The challenges badge shows when there is at least one accepted challenge or one direct
		// challenge.
		findViewById(R.id.challengesBadge).setVisibility(
				accepted > 0 || directChallenges > 0 ? View.VISIBLE
						: View.INVISIBLE);

		// The welcome tutorial is marked completed right after it is shown, so shouldDisplay stops
		// it on later resumes.
		if (Tutorial.shouldDisplay(getContext(), TutorialInfo.WELCOME)) {
			Tutorial.show(TutorialInfo.WELCOME, getCodemonActivity());
			TutorialInfo.WELCOME.markAsCompleted(getContext());
		}

		// Check if the current quest wants a badge...
		Quest q = Quest.getCurrentQuest(getBaseContext());
		findViewById(R.id.questsBagde).setVisibility(
				q.showBadge() ? View.VISIBLE : View.INVISIBLE);

		// New events available?
		EventInfo event = EventsDao.getCurrentEvent(getActivity());
		findViewById(R.id.eventsBagde).setVisibility(
				event.hasExpired() ? View.INVISIBLE : View.VISIBLE);

		// New offers at the market?
		int codemons = CodemonShopDao.getTotalSoldCount(getContext());
		int spells = SpellsShopDao.getTotalSoldCount(getContext());
		int auras = AurasShopDao.getTotalSoldCount(getContext());
		// The market badge shows if any of the three shops reports a sold count above zero, for
		// example 0 codemons, 2 spells and 0 auras gives 2.
		int number = codemons + spells + auras;
		findViewById(R.id.marketBadge).setVisibility(
				number > 0 ? View.VISIBLE : View.INVISIBLE);

		// Have unread inbox messages?
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		// The unread count is read from preferences with a default of 0, so no stored value hides
		// the badge.
		int inboc = prefs.getInt("pref.num.unread.inboc.int", 0);
		findViewById(R.id.profileBadge).setVisibility(
				inboc > 0 ? View.VISIBLE : View.INVISIBLE);

		// Disable if no codemons...
		boolean showButtons = CodemonDao.haveCodemons(getContext());
		if (showButtons) {
			// The image is swapped back to the animation only when moving from the disabled state.
			// On ordinary resumes the existing drawable stays, and animateView just restarts it if
			// needed.
			if (!findViewById(R.id.showChallengesButton).isEnabled()) {
				findViewById(R.id.showChallengesButton).setEnabled(true);
				((ImageView) findViewById(R.id.codiseum_animated))
						.setImageResource(R.drawable.codiseum_animation);
			}

			animateView(R.id.codiseum_animated);
		} else {
			findViewById(R.id.showChallengesButton).setEnabled(false);
			((ImageView) findViewById(R.id.codiseum_animated))
					.setImageResource(R.drawable.codiseum_disabled);
		}
		// The codex button follows the same owned-codemons rule as the challenges button.
		findViewById(R.id.codemonListButton).setEnabled(showButtons);

		animateView(R.id.scanner_animated);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.dashboard, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The select sound plays for every item, including the ones handed to the superclass.
		boolean result = true;
		SoundManager.playSound(GameEvent.Select);

		if (item.getItemId() == R.id.menu_profile_settings) {
			startActivity(new Intent(getContext(),
					PushPreferencesActivity.class));
		} else if (item.getItemId() == R.id.menu_help) {
			startActivity(new Intent(getContext(), HelpActivity.class));
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Starting is posted to the image's message queue and runs later on the UI thread. It only
	 * starts a drawable that is an AnimationDrawable not already running, so repeated calls from
	 * onResume do nothing extra.
	 */
	protected void animateView(int viewId) {
		final ImageView image = (ImageView) findViewById(viewId);
		image.post(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = image.getDrawable();
				if (drawable instanceof AnimationDrawable) {
					AnimationDrawable ad = (AnimationDrawable) drawable;
					if (!ad.isRunning()) {
						ad.start();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		SoundManager.playSound(GameEvent.Select);

		switch (v.getId()) {
		case R.id.scanButton:
			checkAutofocusAndOpenScan();
			break;
		case R.id.showChallengesButton:
			startActivity(new Intent(getContext(), CodiseumActivity.class));
			break;
		case R.id.questButton:
			startActivity(new Intent(getContext(), QuestActivity.class));
			break;
		case R.id.viewProfileButton:
			startActivity(new Intent(getContext(), ProfileActivity.class));
			break;
		case R.id.codemonListButton:
			startActivity(new Intent(getContext(),
					CodebookWithArcaneActivity.class));
			break;
		case R.id.summonButton:
			startActivity(new Intent(getContext(), ArcaneSummonActivity.class));
			break;
		case R.id.openMarketButton:
			startActivity(new Intent(getContext(), ShoppingCenterActivity.class));
			break;
		case R.id.showInventoryButton:
			startActivity(new Intent(getContext(), InventoryActivity.class));
			break;
		// Any clicked id not listed above shows the not-implemented toast.
		default:
			Toast.makeText(getContext(), "Not implemented yet!",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The scanner opens at once if the device reports autofocus or the warning was already
	 * accepted. Otherwise only pressing OK records the flag and launches the scanner. Cancel does
	 * nothing, so the warning appears again on the next scan.
	 */
	private void checkAutofocusAndOpenScan() {
		if (hasAutofocus() || warningDialogShown()) {
			BarcodeUtil.launchScanActivity(getActivity());
		} else {
			TextWithOkDialog dialog = new TextWithOkDialog(getCodemonActivity());
			dialog.setMessage(R.string.non_autofocus_warning);
			dialog.setTitle(R.string.non_autofocus_warning_title);
			dialog.setPossitiveButtonText(R.string.non_autofocus_ok);
			dialog.setOnOnClickListener(new TextWithOkCancelDialog.OnOkClickListener() {
				@Override
				public void onOkClick() {
					setWarningDialogShown();
					BarcodeUtil.launchScanActivity(getActivity());
				}

				@Override
				public void onCancelClick() {
				}
			});
			dialog.show(this);
		}
	}

	protected void setWarningDialogShown() {
		// commit() writes the flag synchronously before the scanner is launched.
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
				.putBoolean(PREF_AUTOFOCUS_DIALOG_SHOWN, true).commit();
	}

	private boolean warningDialogShown() {
		return PreferenceManager.getDefaultSharedPreferences(getContext())
				.getBoolean(PREF_AUTOFOCUS_DIALOG_SHOWN, false);
	}

	/**
	 * Asks the package manager whether the device declares the camera autofocus feature.
	 */
	private boolean hasAutofocus() {
		return getContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_AUTOFOCUS);
	}

	/**
	 * Required by RewardDialogDismissListener. The dashboard takes no action when a reward dialog
	 * closes.
	 */
	@Override
	public void onRewardDialogDismissed() {
	}

}
