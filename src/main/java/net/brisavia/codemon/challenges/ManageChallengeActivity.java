/*
 * Base screen for preparing a challenge. It keeps the chosen Codemon and optional spell scroll
 * across recreation, and it routes results from the Codemon, scroll and potion pickers into the
 * views. A pick from the Codemon picker calls updateCodemonDetails and updatePotionOptions, and on
 * the first pick it may open the scroll picker automatically. The heal button opens a potion
 * picker (request 5), then onPotionSelected calls applyPotion, then onOperationCompleted starts a
 * timer that animates the HP bar, and onAnimationComplete refreshes the views. Default shared
 * preferences count how often the scroll picker was shown or cancelled, and the ratio decides
 * whether to offer switching auto-show on or off.
 */
package net.brisavia.codemon.challenges;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;

import net.brisavia.codemon.CodemonUpdateProgressDisplayTask;
import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.dao.PotionsDao;
import net.brisavia.codemon.dao.SpellsDao;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.PotionType;
import net.brisavia.codemon.game.Spell;
import net.brisavia.codemon.inventory.ScrollBattleActivity;
import net.brisavia.codemon.shops.PotionShopActivity;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.CustomProgressBar;
import net.brisavia.codemon.ui.ItemView;
import net.brisavia.codemon.ui.dialogs.MyProgressDialog;
import net.brisavia.codemon.ui.dialogs.TextWithOkCancelDialog;

public abstract class ManageChallengeActivity extends CodemonBaseBaseActivity
		implements View.OnClickListener, CodemonUpdateProgressDisplayTask.MyAnimationListener,
		GenericListener<Codemon> {

	/**
	 * Preference read with default true, so auto-show is on until the user turns it off through
	 * askForDisableAutoShow.
	 */
	private static final String AUTO_SHOW_SPELL_SELECTION = "auto_show_spell_selection";
	/**
	 * Request codes for the scroll and Codemon pickers; the potion picker uses 5 and the target
	 * picker in OpenChallengeActivity uses 8.
	 */
	protected static final int SELECT_SCROLL = 1;
	protected static final int SELECT_CODEMON = 2;
	protected Spell mScrollSelected = null;
	/**
	 * Persistent counters that feed the percentage checks in onScrollSelected and
	 * onScrollSelectionCancelled.
	 */
	private static final String SCROLL_SCREEN_CANCELED_TIMES = "pref.spell.screnn.canceled.times.ing";
	private static final String SCROLL_SCREEN_SHOWN_TIMES = "pref.spell.screen.show.times.int";
	/**
	 * Cleared once a prompt is shown, and set back to true only when the user accepts a dialog, so
	 * each suggestion is asked once until accepted.
	 */
	private static final String SCROLLS_BEHAVIOR_CHANGE_ASK = "pref.spell.ask.change.auto-show.boolean";
	/**
	 * Set when the activity closes because no Codemon was picked; subclasses check it in onResume
	 * to skip reloading.
	 */
	protected boolean mShouldFinish = false;
	protected Codemon mCodemon;

	/**
	 * Set by onPotionSelected and read in onOperationCompleted when the server answers.
	 */
	private PotionType mPotionType;

	private MyProgressDialog mProgress;

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// Store the id of the selected codemon
		if (mCodemon != null) {
			// The id is stored as a string and parsed back with Long.parseLong on restore.
			outState.putString("codemon.id", mCodemon.getId());
		} else {
			outState.remove("codemon.id");
		}

		// Also Scroll
		if (mScrollSelected != null) {
			// A Spell is saved as its type and rarity strings and rebuilt with new Spell(type,
			// rarity).
			outState.putString("net.brisavia.codemon.modifiertype.string", mScrollSelected.getType().toString());
			outState.putString("net.brisavia.codemon.rarity.string", mScrollSelected.getRarity().toString());
		} else {
			outState.remove("net.brisavia.codemon.modifiertype.string");
			outState.remove("net.brisavia.codemon.rarity.string");
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restore the codemon if any
		final String id = savedInstanceState.getString("codemon.id");

		if (id != null) {
			// The Codemon is reloaded from the provider, not taken from the bundle.
			mCodemon = Codemon.loadFromProvider(this, Long.parseLong(id));
		}

		final String type = savedInstanceState.getString("net.brisavia.codemon.modifiertype.string");
		final String rarity = savedInstanceState.getString("net.brisavia.codemon.rarity.string");

		// Retrieve the scroll
		if (type != null) {
			// Restores through updateScrollDisplay so mScrollSelected and the views stay in step.
			updateScrollDisplay(new Spell(type, rarity));
		}
	}

	/**
	 * Null means no scroll: the modifier icon and value are hidden and the item view falls back to
	 * the empty-scroll drawable. The click listener is set on every call.
	 */
	protected void updateScrollDisplay(final Spell scroll) {
		mScrollSelected = scroll;

		final View root = findViewById(R.id.codemonScroll);
		root.setVisibility(View.VISIBLE);

		final ItemView iv = (ItemView) root.findViewById(R.id.item);
		iv.setDefaultView(R.drawable.scroll_empty);
		iv.setItem(scroll);

		final ImageView type = (ImageView) root.findViewById(R.id.modifier);
		final TextView modifierValue = (TextView) root.findViewById(R.id.value);

		if (!SpellsDao.hasSpells(this)) {
			// Only disables the slot; nothing here enables it again.
			root.setEnabled(false);
		}

		if (scroll == null) {
			type.setVisibility(View.INVISIBLE);
			modifierValue.setVisibility(View.INVISIBLE);
		} else {
			type.setImageResource(scroll.getType().getImageResId());
			type.setVisibility(View.VISIBLE);

			// Attribute scrolls show a flat bonus such as "+5"; other types show a percentage such
			// as "5%".
			if (scroll.getType().isAttribute()) {
				modifierValue.setText("+" + String.valueOf(scroll.getValue()));
			} else {
				modifierValue.setText(String.valueOf(scroll.getValue()) + "%");
			}

			modifierValue.setVisibility(View.VISIBLE);
		}

		root.setOnClickListener(this);
	}

	/*
	 * Opens the Scrolls screen in selection mode.
	 */
	protected void openScrollSelectionActivity() {
		final Intent i = new Intent(this, ScrollBattleActivity.class);
		// Selection mode makes the scrolls screen return the choice through onActivityResult.
		i.putExtra("params.inventory.action", "action.select");
		startActivityForResult(i, SELECT_SCROLL);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case SELECT_SCROLL:
					onScrollSelected(data);
					break;

				case SELECT_CODEMON:
					boolean autoShow = PreferenceManager.getDefaultSharedPreferences(this)
							.getBoolean(AUTO_SHOW_SPELL_SELECTION, true);
					// Captured before mCodemon is overwritten so that auto-show fires only on the
					// first pick.
					final boolean noCodemon = mCodemon == null;

					// Update the Codemon selected
					final String id = data.getStringExtra("codemon.id");
					mCodemon = Codemon.loadFromProvider(this, Long.parseLong(id));
					updateCodemonDetails(mCodemon);

					updatePotionOptions(mCodemon);

					final boolean hasScrolls = SpellsDao.hasSpells(this);
					// The first time Show Scroll Screen if enabled
					if (hasScrolls && noCodemon && autoShow) {
						openScrollSelectionActivity();
					}
					break;

				// Result of the potion picker launched by the heal button.
				case 5:
					onPotionSelected(data);
					break;

				default:
					break;
			}
		} else {
			// Cancelling the first Codemon pick leaves nothing to challenge, so the screen closes;
			// mShouldFinish stops the subclass's onResume from opening the picker again.
			if (requestCode == SELECT_CODEMON && mCodemon == null) {
				mShouldFinish = true;
				finish();
			}
			if (requestCode == SELECT_SCROLL) {
				onScrollSelectionCancelled();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void onPotionSelected(final Intent data) {
		final String type = data.getStringExtra("return.param.type");

		mPotionType = PotionType.valueOf(type);

		// The server call happens only for a healing potion that is still in stock; otherwise
		// nothing happens and no dialog is shown.
		if (mPotionType.isHealing() && PotionsDao.getNumPotions(this, mPotionType) > 0) {
			mProgress = new MyProgressDialog(this, R.string.progress_potion);
			mProgress.show(this);
			// This activity is the listener, so the reply arrives in onOperationCompleted or
			// onError.
			ApiFactory.getInstance().applyPotion(mCodemon, mPotionType.toString(), this);
		}
	}

	@Override
	public void onError(final String message) {

		// Guarded because onError can arrive when no potion dialog is open.
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}

		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onOperationCompleted(final Codemon result) {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
		// Actually apply

		final CustomProgressBar hp = (CustomProgressBar) findViewById(R.id.codemonHp);
		final Timer t = new Timer();
		// Caps the healed HP at max life: current 40, potion 30, max 60 gives 60.
		final int maxValue = Math.min(mCodemon.getMaxLife(),
				mCodemon.getCurrentLife() + mPotionType.getValue());
		// Animates from the current HP to maxValue, starting after 200 ms and ticking every 50 ms,
		// then reports to onAnimationComplete.
		t.schedule(
				new CodemonUpdateProgressDisplayTask(mCodemon.getCurrentLife(), maxValue, mCodemon.getMaxLife(), 50,
						hp,
						this), 200, 50);

		// Healing the model after the animation is scheduled lets the animation use the pre-heal
		// HP as its start value.
		mCodemon.heal(mPotionType.getValue());

		final String formatString = getString(R.string.drink_hp_potion);
		// The toast shows the capped resulting HP, not the potion's raw value.
		final String toast = String.format(formatString, maxValue);
		Toast.makeText(getBaseContext(), toast, Toast.LENGTH_SHORT).show();

		SoundManager.playSound(GameEvent.Drink);
	}

	@Override
	public void onAnimationComplete() {

		// The callback comes from the Timer thread, so view updates are posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Exceptions are swallowed, for example when the views are no longer available.
				try {
					updatePotionOptions(mCodemon);
					updateCodemonDetails(mCodemon);
				} catch (final Exception e) {
					//
				}
			}
		});

	}

	/**
	 * A successful pick counts as shown but not as cancelled.
	 */
	protected void onScrollSelected(final Intent data) {
		// Count how often the scroll screen has been shown
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int timesShown = prefs.getInt(SCROLL_SCREEN_SHOWN_TIMES, 0);
		int timesCanceled = prefs.getInt(SCROLL_SCREEN_CANCELED_TIMES, 0);

		timesShown++;

		final SharedPreferences.Editor e = prefs.edit();

		e.putInt(SCROLL_SCREEN_SHOWN_TIMES, timesShown);

		final String type = data.getStringExtra("net.brisavia.codemon.modifiertype.string");
		final String rarity = data.getStringExtra("net.brisavia.codemon.rarity.string");

		if (type != null) {
			updateScrollDisplay(new Spell(type, rarity));
		} else {
			updateScrollDisplay(null);
		}

		final boolean shouldAsk = prefs.getBoolean(SCROLLS_BEHAVIOR_CHANGE_ASK, true);
		final boolean autoShow = prefs.getBoolean(AUTO_SHOW_SPELL_SELECTION, true);
		// Suggests enabling auto-show when the user usually picks a scroll. With integer division,
		// shown 6 and cancelled 2 gives 33, which is below 50, so the user is asked. At least 6
		// showings are needed.
		if (shouldAsk && !autoShow && timesShown > 5 && (timesCanceled * 100) / timesShown < 50) {
			// Ask to enable auto show
			askForAutoShow();

			// Prevent from asking again until the user accepts a change
			e.putBoolean(SCROLLS_BEHAVIOR_CHANGE_ASK, false);
		}
		// One commit writes both the counter and the ask flag.
		e.commit();
	}

	/**
	 * Called when the user does not select a scroll from the Scrolls screen. I.e. cancels the dialog.
	 */
	protected void onScrollSelectionCancelled() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int timesShown = prefs.getInt(SCROLL_SCREEN_SHOWN_TIMES, 0);
		int timesCanceled = prefs.getInt(SCROLL_SCREEN_CANCELED_TIMES, 0);

		timesShown++;
		timesCanceled++;

		final SharedPreferences.Editor e = prefs.edit();

		e.putInt(SCROLL_SCREEN_SHOWN_TIMES, timesShown);
		e.putInt(SCROLL_SCREEN_CANCELED_TIMES, timesCanceled);

		final boolean shouldAsk = prefs.getBoolean(SCROLLS_BEHAVIOR_CHANGE_ASK, true);
		final boolean autoShow = prefs.getBoolean(AUTO_SHOW_SPELL_SELECTION, true);
		// Mirror of the enable check: shown 6 and cancelled 4 gives 66, above 50, so the user is
		// asked to disable. Exactly 50 triggers neither prompt.
		if (shouldAsk && autoShow && timesShown > 5 && (timesCanceled * 100) / timesShown > 50) {
			// Ask to disable auto show
			askForDisableAutoShow();

			// Prevent from asking again until the user accepts a change
			e.putBoolean(SCROLLS_BEHAVIOR_CHANGE_ASK, false);
		}

		// Clear the scroll
		updateScrollDisplay(null);

		e.commit();
	}

	/**
	 * The heal button is disabled when the Codemon is fully healed. Otherwise its label and target
	 * depend on owning healing potions, and the click handler uses the value captured at setup.
	 */
	private void updatePotionOptions(final Codemon theCodemon) {
		final TextView usePotion = (TextView) findViewById(R.id.codemon_heal);
		if (theCodemon.isHealed()) {
			usePotion.setEnabled(false);
		} else {
			usePotion.setEnabled(true);

			final boolean hasHealingPotions = PotionsDao.hasHealingPotions(this);
			if (hasHealingPotions) {
				usePotion.setText(R.string.heal);
			} else {
				usePotion.setText(R.string.menu_get_potions);
			}

			usePotion.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					if (hasHealingPotions) {
						final Intent i = new Intent(getBaseContext(), PotionBattleActivity.class);
						i.putExtra("params.inventory.action", "action.select");
						i.putExtra("extra.show.only.healing.potions.boolean", true);
						// The choice comes back as request code 5 into onActivityResult.
						startActivityForResult(i, 5);
					} else {
						startActivity(new Intent(getBaseContext(), PotionShopActivity.class));
					}
				}
			});
		}
	}

	/**
	 * Accepting turns auto-show off and re-arms the ask flag, so the opposite suggestion can be
	 * made later.
	 */
	private void askForDisableAutoShow() {
		final TextWithOkCancelDialog dialog = new TextWithOkCancelDialog(this,
				R.string.disable_auto_spell_title, R.string.disable_auto_spell,
				R.string.yes, R.string.no_thanks,
				new TextWithOkCancelDialog.OnOkClickListener() {

					@Override
					public void onOkClick() {
						final SharedPreferences.Editor e = PreferenceManager
								.getDefaultSharedPreferences(ManageChallengeActivity.this)
								.edit();
						e.putBoolean(AUTO_SHOW_SPELL_SELECTION, false);
						e.putBoolean(SCROLLS_BEHAVIOR_CHANGE_ASK, true);
						e.commit();
					}

					@Override
					public void onCancelClick() {
						//
					}
				});
		dialog.show(this);
	}

	/**
	 * Accepting turns auto-show on and re-arms the ask flag.
	 */
	private void askForAutoShow() {
		final TextWithOkCancelDialog dialog = new TextWithOkCancelDialog(this,
				R.string.enable_auto_spell_title, R.string.enable_auto_spell,
				R.string.yes, R.string.no_thanks,
				new TextWithOkCancelDialog.OnOkClickListener() {

					@Override
					public void onOkClick() {
						final SharedPreferences.Editor e = PreferenceManager
								.getDefaultSharedPreferences(ManageChallengeActivity.this)
								.edit();
						e.putBoolean(AUTO_SHOW_SPELL_SELECTION, true);
						e.putBoolean(SCROLLS_BEHAVIOR_CHANGE_ASK, true);
						e.commit();
					}

					@Override
					public void onCancelClick() {
						//
					}
				});
		dialog.show(this);
	}

	/**
	 * Called with the picked Codemon and again after the heal animation; subclasses render it.
	 */
	protected abstract void updateCodemonDetails(Codemon theCodemon);
}
