/*
 * Shows one codemon's details and lets the player bless it or give it a potion. onViewCreated
 * finds the codemon id, loads the codemon from the provider and fills the views through
 * assignValuesToViews. Button clicks start selection activities for a result, and onActivityResult
 * sends each choice to either the blessing or the potion path. Both paths show mProgress while an
 * ApiFactory call runs. Potion results come back to this fragment as the listener, which animates
 * a progress bar on a Timer and redraws everything in onAnimationComplete.
 */
package net.brisavia.codemon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.dao.AurasDao;
import net.brisavia.codemon.dao.PotionsDao;
import net.brisavia.codemon.game.Aura;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.PotionType;
import net.brisavia.codemon.inventory.BlessActivity;
import net.brisavia.codemon.inventory.PotionActivity;
import net.brisavia.codemon.shops.PotionShopActivity;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.tutorial.Tutorial;
import net.brisavia.codemon.tutorial.TutorialInfo;
import net.brisavia.codemon.ui.CustomProgressBar;
import net.brisavia.codemon.ui.dialogs.MyProgressDialog;
import net.brisavia.codemon.ui.dialogs.TextWithOkCancelDialog;
import net.brisavia.codemon.util.Constants;

public class CodemonDetailFragment extends CodemonInfoBaseFragment implements View.OnClickListener,
		CodemonUpdateProgressDisplayTask.MyAnimationListener, GenericListener<Codemon> {
	

	/**
	 * Set in applyPotion before the API call and read in onOperationCompleted to pick the healing
	 * or XP animation, so it must be set before the callback fires.
	 */
	private PotionType mPotionType;

	private MyProgressDialog mProgress;
	/**
	 * True while a Timer task animates a bar; assignValuesToViews then leaves the bars alone so
	 * they are not snapped to their final values mid-animation.
	 */
	private boolean mAnimating = false;
	private String mCodemonId;
	private Codemon mCodemon;

	@Override
	protected int getLayoutResId() {
		return R.layout.codemon_detail;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The id is looked up in order: the field set by newInstance, then the host activity's
		// intent extra, then the fragment arguments; if all are null, Long.parseLong throws
		// NumberFormatException.
		if (mCodemonId == null) {
			mCodemonId = getActivity().getIntent().getStringExtra(
					"net.brisavia.codemon.id");
		}
		if (mCodemonId == null && getArguments() != null) {
			mCodemonId = getArguments().getString("net.brisavia.codemon.id");
		}
		mCodemon = Codemon.loadFromProvider(getContext(),
				Long.parseLong(mCodemonId));

		assignValuesToViews(mCodemon);
	}

	@Override
	public void onResume() {
		super.onResume();
		findViewById(R.id.codemonBless).setOnClickListener(this);
		findViewById(R.id.codemon_heal).setOnClickListener(this);
	}

	private void assignValuesToViews(Codemon codemon) {

		setMainDetails(codemon);
		if (!mAnimating) {
			// update progressbars
			CodemonAdapter.CodemonListViewHolder cvh = new CodemonAdapter.CodemonListViewHolder(
					getView());
			cvh.setValues(codemon);
		}
		updateBlessingDisplay(codemon);

		// enable and disable buttons
		findViewById(R.id.codemonBless).setEnabled(true);
		findViewById(R.id.codemon_heal).setEnabled(true);
		if (codemon.isOnChallenge() || codemon.isBeingSold()) {
			findViewById(R.id.codemonBless).setEnabled(false);
			findViewById(R.id.codemon_heal).setEnabled(false);
		}
		if (!codemon.isAlive()) {
			findViewById(R.id.codemonBless).setEnabled(false);
		}

		boolean hasBlessings = AurasDao.hasBlessings(getContext());
		if (!hasBlessings) {
			findViewById(R.id.codemonBless).setEnabled(false);
		}

		if (PotionsDao.hasPotions(getContext())) {
			setText(R.id.codemon_heal, getString(R.string.menu_use_potion));
		} else {
			setText(R.id.codemon_heal, getString(R.string.menu_get_potions));
		}

		// tutorial to heal codemon
		if (Tutorial.shouldDisplay(getContext(), TutorialInfo.HEAL_CODEMON)) {
			// Integer division: with max life 101 the limit is 50, so current life 49 shows the
			// tutorial and 50 does not; it is marked completed right after being shown.
			if (codemon.getCurrentLife() < (codemon.getMaxLife() / 2)) {
				Tutorial.show(TutorialInfo.HEAL_CODEMON, (CodemonBaseBaseActivity) getActivity());
				TutorialInfo.HEAL_CODEMON.markAsCompleted(getContext());
			}
		}

	}

	protected void setMainDetails(Codemon codemon) {
		setMainDetails(codemon, R.id.mainCodemonLayout);
	}

	protected void setText(int resId, String value) {
		TextView textView = (TextView) findViewById(resId);
		textView.setText(value);
	}

	/**
	 * Buttons callbacks.
	 */
	@Override
	public void onClick(View v) {

		SoundManager.playSound(GameEvent.Select);

		// The request codes must match the cases handled in onActivityResult.
		switch (v.getId()) {
		case R.id.codemonBless:
			Intent i = new Intent(getContext(), BlessActivity.class);
			i.putExtra("params.inventory.action", "action.select");
			startActivityForResult(i, Constants.SELECT_BLESS_ACTIVITY);
			break;
		case R.id.codemon_heal:
			if (PotionsDao.hasPotions(getContext())) {
				Intent i2 = new Intent(getContext(), PotionActivity.class);
				i2.putExtra("params.inventory.action", "action.select");
				startActivityForResult(i2, Constants.SELECT_POTION_ACTIVITY);
			} else {
				// go to potions shop activity
				Intent i2 = new Intent(getBaseContext(), PotionShopActivity.class);
				startActivity(i2);
			}
			break;

		default:
			Toast.makeText(getContext(), "Not implemented yet!",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, so a cancelled selection changes nothing; super is
		// called in every case.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Constants.SELECT_BLESS_ACTIVITY:
				onBlessSelected(data);
				break;
			case Constants.SELECT_POTION_ACTIVITY:
				// PotionType.valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException if the extra is missing.
				String type = data.getStringExtra("return.param.type");
				PotionType potionType = PotionType.valueOf(type);
				applyPotion(potionType);
				break;
			case 3:
				// reload the codemon to update info
				mCodemon = Codemon.loadFromProvider(getContext(),
						Long.parseLong(mCodemon.getId()));
				assignValuesToViews(mCodemon);
				break;

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onBlessSelected(Intent data) {
		// The blessing tutorial is marked done as soon as an aura is chosen, even if the override
		// dialog is later cancelled.
		TutorialInfo.BLESSING.markAsCompleted(getBaseContext());
		String type = data
				.getStringExtra("net.brisavia.codemon.modifiertype.string");
		String rarity = data
				.getStringExtra("net.brisavia.codemon.rarity.string");

		final Aura aura = new Aura(type, rarity);

		// need to ask confirmation if already blessed
		if (mCodemon.isBlessed()) {
			askForBlessOverride(aura);
		} else {
			assignBless(aura);
		}

	}

	/**
	 * Cancelling does nothing, so the chosen aura is simply dropped.
	 */
	private void askForBlessOverride(final Aura aura) {
		TextWithOkCancelDialog dialog = new TextWithOkCancelDialog(
				getCodemonActivity(), R.string.codemon_override_bless_title,
				R.string.codemon_override_bless_text,
				R.string.codemon_override_bless_yes, R.string.no,
				new TextWithOkCancelDialog.OnOkClickListener() {
					@Override
					public void onOkClick() {
						assignBless(aura);
					}

					@Override
					public void onCancelClick() {
					}
				});
		dialog.show(this);
	}

	/**
	 * mProgress is shared with the fragment's onError, which dismisses it on failure. On success,
	 * the locally held codemon gets the chosen aura rather than anything read from the returned
	 * result.
	 */
	protected void assignBless(final Aura aura) {
		mProgress = new MyProgressDialog(getActivity(),
				R.string.progress_aura);
		mProgress.show(this);
		ApiFactory.getInstance().applyAura(mCodemon, aura,
				new GenericListener<Codemon>() {

					@Override
					public void onError(String message) {
						CodemonDetailFragment.this.onError(message);
					}

					@Override
					public void onOperationCompleted(Codemon result) {
						if (mProgress != null && mProgress.isShowing()) {
							mProgress.dismiss();
						}
						CodemonDetailFragment.this.mCodemon.setBlessing(
								CodemonDetailFragment.this.getContext(), aura);

						CodemonDetailFragment.this.assignValuesToViews(CodemonDetailFragment.this.mCodemon);
						SoundManager.playSound(GameEvent.SetAura);
					}
				});
	}

	private void applyPotion(PotionType potionType) {
		// With no stock of that potion type, the method returns silently, shows no dialog and
		// makes no API call.
		if (PotionsDao.getNumPotions(getContext(), potionType) > 0) {
			mPotionType = potionType;
			mProgress = new MyProgressDialog(getActivity(),
					R.string.progress_potion);
			mProgress.show(this);
			ApiFactory.getInstance()
					.applyPotion(mCodemon, potionType.toString(), this);
		}
	}

	@Override
	public void onError(String message) {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
		Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onOperationCompleted(Codemon result) {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
		// The bar task is built with the old current life before mCodemon.heal changes it. For
		// example, old life 30 and returned life 75 animate from 30 to 75 and then heal(45).
		// Timer.schedule waits 400 ms and then repeats every 50 ms.
		if (mPotionType.isHealing()) {
			// display animation
			mAnimating = true;
			String formatString = getString(R.string.drink_hp_potion);
			String toast = String.format(formatString, result.getCurrentLife());
			Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
			CustomProgressBar hp = (CustomProgressBar) findViewById(R.id.codemonHp);
			CodemonUpdateProgressDisplayTask hpDisplayTask = new CodemonUpdateProgressDisplayTask(
					mCodemon.getCurrentLife(), result.getCurrentLife(),
					mCodemon.getMaxLife(), 50, hp, this);
			// update value
			int hpDiff = result.getCurrentLife() - mCodemon.getCurrentLife();

			mCodemon.heal(hpDiff);

			// Run task
			Timer t = new Timer();
			t.schedule(hpDisplayTask, 400, 50);
		} else { // xp potion
			// display animation
			mAnimating = true;
			int value = result.getXp();
			int xpDiff = value - mCodemon.getXp();
			String formatString = getString(R.string.drink_xp_potion);
			// Integer division: an XP gain of 250 shows 2 in the toast. The task receives mCodemon
			// and xpDiff before addXP is applied.
			String toast = String.format(formatString, xpDiff / 100);
			Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
			CustomProgressBar xp = (CustomProgressBar) findViewById(R.id.codemonXp);
			TextView levelText = (TextView) findViewById(R.id.codemonLevel);
			// update progressbar
			CodemonXpProgressTask xpDisplayTask = new CodemonXpProgressTask(
					mCodemon, xpDiff, 50, xp, levelText, this);

			mCodemon.addXP(getCodemonActivity(), xpDiff);
			// Run task
			Timer t = new Timer();
			t.schedule(xpDisplayTask, 400, 50);
		}
		SoundManager.playSound(GameEvent.Drink);
	}

	/**
	 * The id is stored both in the arguments and in the field. The framework restores arguments
	 * after recreation, while the field is lost, which is why onViewCreated falls back to the
	 * arguments.
	 */
	public static Fragment newInstance(String codemonId) {
		CodemonDetailFragment ret = new CodemonDetailFragment();
		Bundle args = new Bundle();
		args.putString("net.brisavia.codemon.id", codemonId);
		ret.setArguments(args);
		ret.setCodemonId(codemonId);
		return ret;
	}

	private void setCodemonId(String codemonId) {
		this.mCodemonId = codemonId;
	}

	/**
	 * mCodemon is first assigned in onViewCreated, so this needs the view to have been created.
	 */
	public CharSequence getTitle() {
		return mCodemon.getName();
	}

	@Override
	public void onAnimationComplete() {
		// The redraw is posted with runOnUiThread because the animation callback can come from the
		// Timer's background thread; it is skipped once the fragment is detached from its
		// activity.
		mAnimating = false;
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					assignValuesToViews(mCodemon);
				}
			});

		}
	}

	@Override
	protected Codemon getCodemon() {
		return mCodemon;
	}

}
