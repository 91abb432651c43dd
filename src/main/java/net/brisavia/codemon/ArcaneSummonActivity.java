/*
 * Lets the player pick two codemon, one per slot, and start an arcane summon of either the basic
 * or the special kind. Each slot opens the codemon list for a result, and the returned id is
 * loaded into the inherited mCodemon1 or mCodemon2 field and drawn into that slot. A summon click
 * checks in turn that both slots are filled, what items or currency the player owns, and whether a
 * warning is needed. It then hands both ids and the type to ArcaneSummonActionActivity and closes.
 * Selected ids survive recreation through the saved instance state.
 */
package net.brisavia.codemon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.text.NumberFormat;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.CodeMonRemoteApi;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.SummonType;
import net.brisavia.codemon.help.HelpTopic;
import net.brisavia.codemon.shops.CodebucksShopActivity;
import net.brisavia.codemon.shops.CreditsShopActivity;
import net.brisavia.codemon.shops.dialogs.BuyCodebucksDialog;
import net.brisavia.codemon.shops.dialogs.BuyCreditsDialog;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.tutorial.Tutorial;
import net.brisavia.codemon.tutorial.TutorialInfo;
import net.brisavia.codemon.ui.dialogs.HelpDialog;
import net.brisavia.codemon.ui.dialogs.TextWithOkCancelDialog;

public class ArcaneSummonActivity extends SummonBaseActivity implements TextWithOkCancelDialog.OnOkClickListener {

	/**
	 * Bundle keys for the selected ids in the saved instance state, written in onSaveInstanceState
	 * and read back in onRestoreInstanceState.
	 */
	private static final String EXTRA_CODEMON_1_ID = "codemon.extra.id.codemon1";
	private static final String EXTRA_CODEMON_2_ID = "codemon.extra.id.codemon2";

	/**
	 * Request codes that tell onActivityResult which slot the returned codemon fills.
	 */
	private static final int SELECT_CODEMON_1 = 1;
	private static final int SELECT_CODEMON_2 = 2;

	/**
	 * Holds the most recent confirmation dialog, either the low-chance warning or the
	 * epic-mismatch warning.
	 */
	private TextWithOkCancelDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_arcane_summon);
	}

	@Override
	public HelpTopic getHelpTopic() {
		return HelpTopic.ArcaneCodemon;
	}

	/**
	 * Listeners and slot views are set up here rather than in onCreate, so the slots also show
	 * codemon restored in onRestoreInstanceState, which Android calls before onResume.
	 */
	@Override
	public void onResume() {
		super.onResume();

		findViewById(R.id.summonWithBasicSummon).setOnClickListener(this);
		findViewById(R.id.summonWithSpecialSummon).setOnClickListener(this);
		findViewById(R.id.arcane_initial_codemon_1).setOnClickListener(this);
		findViewById(R.id.arcane_initial_codemon_2).setOnClickListener(this);
		findViewById(R.id.credits).setOnClickListener(this);
		findViewById(R.id.codebucks).setOnClickListener(this);

		updateCodemonDetails(mCodemon1, R.id.arcane_initial_codemon_name_1, R.id.arcane_initial_codemon_level_1, R.id.arcane_initial_codemon_1);
		updateCodemonDetails(mCodemon2, R.id.arcane_initial_codemon_name_2, R.id.arcane_initial_codemon_level_2, R.id.arcane_initial_codemon_2);
		updateSummonButtonsText();
		updateMainViews();

		// The tutorial is marked completed right after it is shown, not when the player dismisses
		// it.
		if (Tutorial.shouldDisplay(getContext(), TutorialInfo.SUMMON)) {
			Tutorial.show(TutorialInfo.SUMMON, this);
			TutorialInfo.SUMMON.markAsCompleted(getBaseContext());
		}
	}

	/**
	 * Reads the logged-in user from the API singleton and shows the name, credits and codebucks
	 * with default-locale grouping, so 12500 shows as 12,500 in an English locale.
	 */
	private void updateMainViews() {
		CodeMonRemoteApi api = ApiFactory.getInstance();
		LoggedInUser user = api.getLoggedInUser();

		((TextView)findViewById(R.id.username)).setText(user.getUsername());
		NumberFormat nf = NumberFormat.getInstance();
		((TextView)findViewById(R.id.credits)).setText(nf.format(user.getCredits()));
		((TextView)findViewById(R.id.codebucks)).setText(String.valueOf(nf.format(user.getCodebucks())));
	}

	/**
	 * Dispatches on the view id; the select sound plays after every click, including ids that
	 * match no branch.
	 */
	@Override
	public void onClick(View v) {
		if ( v.getId() == R.id.credits) {
			GoogleAnalyticsTracker.getInstance().trackEvent("Buy Credits", "Summon", "", 1);
			startActivity(new Intent(getContext(), CreditsShopActivity.class));
		} else if (v.getId() == R.id.codebucks) {
			GoogleAnalyticsTracker.getInstance().trackEvent("Buy Codebucks", "Summon", "", 1);
			startActivity(new Intent(getContext(), CodebucksShopActivity.class));
		} else if (v.getId() == R.id.arcane_initial_codemon_1) {
			// Each slot passes the other slot's codemon so the list can filter on its primary
			// element.
			launchCodemonSelectionActivity(SELECT_CODEMON_1, mCodemon2);
		} else if (v.getId() == R.id.arcane_initial_codemon_2) {
			launchCodemonSelectionActivity(SELECT_CODEMON_2, mCodemon1);
		} else if (v.getId() == R.id.summonWithBasicSummon) {
			// With either slot empty, the help for that summon type is shown instead of summoning.
			if (mCodemon1 == null || mCodemon2 == null) {
				new HelpDialog(HelpTopic.SummonBasic, this).show(this);
			} else {
				onBasicSummonClicked();
			}
		} else if (v.getId() == R.id.summonWithSpecialSummon) {
			if (mCodemon1 == null || mCodemon2 == null) {
				new HelpDialog(HelpTopic.SummonSpecial, this).show(this);
			} else {
				onAdvancedSummonClicked();
			}
		}

		SoundManager.playSound(GameEvent.Select);
	}

	/**
	 * Basic summon order: an owned summon item is used first, then credits if they cover the
	 * price, and otherwise a dialog offers to buy credits for that price.
	 */
	private void onBasicSummonClicked() {
		LoggedInUser user = ApiFactory.getInstance().getLoggedInUser();
		if (user.hasSummonItem()) {
			// The chance is the average level rounded up. Levels 5 and 12 give ceil(8.5) = 9,
			// which is under 10 and asks for confirmation, while levels 9 and 11 give 10 and
			// proceed. Paying with credits skips this check.
			int successRatio = (int)Math.ceil((mCodemon1.getLevel() + mCodemon2.getLevel()) / 2.0);
			if (successRatio < 10) {
				mDialog = new TextWithOkCancelDialog(this, R.string.summon_too_low_chance_title, R.string.summon_too_low_chance_message, R.string.yes, R.string.no, this);
				mDialog.show(this);
			} else {
				launchSummoning(SummonType.Basic);
			}
		} else if (user.getCredits() >= SummonType.Basic.getPrice()) {
			launchSummoning(SummonType.Basic);
		} else {
			BuyCreditsDialog dialog = new BuyCreditsDialog(this, SummonType.Basic.getPrice());
			dialog.show(this);
		}
	}

	/**
	 * Called only by the low-chance dialog, which gets this activity as its listener; the epic
	 * warning uses its own anonymous listener.
	 */
	@Override
	public void onOkClick() {
		launchSummoning(SummonType.Basic);
	}

	@Override
	public void onCancelClick() {
		// user chooses not to proceed. Nothing to do at the moment
	}

	/**
	 * Mirrors the basic summon with the special item and codebucks, and has no low-chance check.
	 */
	private void onAdvancedSummonClicked() {
		LoggedInUser user = ApiFactory.getInstance().getLoggedInUser();
		if (user.hasSummonSpecialItem()) {
			launchSummoning(SummonType.Special);
		} else if (user.getCodebucks() >= SummonType.Special.getPrice()) {
			launchSummoning(SummonType.Special);
		} else {
			BuyCodebucksDialog dialog = new BuyCodebucksDialog(this, SummonType.Special.getPrice());
			dialog.show(this);
		}
	}

	/**
	 * Warns when exactly one of the two codemon is epic, and the summon then proceeds only if the
	 * player confirms. If both are epic or neither is, it goes straight through.
	 */
	private void launchSummoning(final SummonType summonType) {
		if ((mCodemon1.isEpic() && !mCodemon2.isEpic())
				|| (!mCodemon1.isEpic() && mCodemon2.isEpic())) {
			mDialog = new TextWithOkCancelDialog(this, R.string.summon_too_low_chance_title, R.string.summon_too_low_epic_message, R.string.yes, R.string.no, new TextWithOkCancelDialog.OnOkClickListener() {

				@Override
				public void onOkClick() {
					launchSummoningForReal(summonType);
				}

				@Override
				public void onCancelClick() {
					// nothing to do
				}
			});
			mDialog.show(this);
		} else {
			launchSummoningForReal(summonType);
		}
	}

	/**
	 * Passes both ids and the summon type name as extras; finish removes this screen so that back
	 * from the summon does not return to the picker.
	 */
	private void launchSummoningForReal(final SummonType summonType) {
		Intent i = new Intent(getContext(), ArcaneSummonActionActivity.class);

		i.putExtra("codemon1.id.string", mCodemon1.getId());
		i.putExtra("codemon2.id.string", mCodemon2.getId());
		i.putExtra("summon.type.string", summonType.toString());

		startActivity(i);
		finish();
	}

	/**
	 * Opens the list in select mode with the pure-only and dead-or-challenging flags set, adding
	 * the other slot's primary element under the element-removal key when that slot is filled.
	 */
	private void launchCodemonSelectionActivity(int requestCode, Codemon selectedCodemon) {
		Intent i = new Intent(getContext(), CodemonListActivity.class);

		i.putExtra("codemon.list.action", "action.select");
		i.putExtra("codemon.list.filter.pure.only.boolean", true);
		i.putExtra("codemon.list.filter.deadorchallenging", true);

		if (selectedCodemon != null) {
			i.putExtra("codemon.list.filter.element.remove.int", selectedCodemon.getElementPrimary());
		}

		startActivityForResult(i, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled selection leaves the slot unchanged. On success the list must return the id
		// as a numeric string under codemon.id, because it is parsed with Long.parseLong.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case SELECT_CODEMON_1: {
					String id = data.getStringExtra("codemon.id");
					mCodemon1 = Codemon.loadFromProvider(this.getContext(), Long.parseLong(id));
					updateCodemonDetails(mCodemon1, R.id.arcane_initial_codemon_name_1, R.id.arcane_initial_codemon_level_1, R.id.arcane_initial_codemon_1);
					break;
				}
				case SELECT_CODEMON_2: {
					String id = data.getStringExtra("codemon.id");
					mCodemon2 = Codemon.loadFromProvider(this.getContext(), Long.parseLong(id));
					updateCodemonDetails(mCodemon2, R.id.arcane_initial_codemon_name_2, R.id.arcane_initial_codemon_level_2, R.id.arcane_initial_codemon_2);
					break;
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * An empty slot gets blank text and the select placeholder image. A filled slot gets its name,
	 * level and bitmap, coloured gold for epic codemon and black otherwise. Button text is
	 * refreshed after every slot change.
	 */
	private void updateCodemonDetails(Codemon codemon, int nameResId, int levelResId, int imageResId) {
		ImageView iv = (ImageView) findViewById(imageResId);

		TextView name = (TextView) findViewById(nameResId);
		TextView level = (TextView) findViewById(levelResId);
		if (codemon != null) {
			int color;
			if (codemon.isEpic()) {
				color = getResources().getColor(R.color.gold);
			} else {
				color = getResources().getColor(R.color.black);
			}
			name.setTextColor(color);
			level.setTextColor(color);

			name.setText(codemon.getName());
			level.setText(getString(R.string.description_level) + " " + codemon.getLevel());
			iv.setImageBitmap(codemon.getImageBitmap());
		} else {
			name.setText("");
			level.setText("");
			iv.setImageResource(R.drawable.codemon_critter_select_summon);
		}
		updateSummonButtonsText();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// An empty slot removes its key so that an id from an earlier save is not restored.
		if (mCodemon1 != null) {
			outState.putString(EXTRA_CODEMON_1_ID, mCodemon1.getId());
		} else {
			outState.remove(EXTRA_CODEMON_1_ID);
		}

		if (mCodemon2 != null) {
			outState.putString(EXTRA_CODEMON_2_ID, mCodemon2.getId());
		} else {
			outState.remove(EXTRA_CODEMON_2_ID);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restored ids are loaded again from the provider, and the views are filled later in
		// onResume.
		if (savedInstanceState != null) {
			String id = savedInstanceState.getString(EXTRA_CODEMON_1_ID);
			if (id != null) {
				mCodemon1 = Codemon.loadFromProvider(this.getContext(), Long.parseLong(id));
			}

			id = savedInstanceState.getString(EXTRA_CODEMON_2_ID);
			if (id != null) {
				mCodemon2 = Codemon.loadFromProvider(this.getContext(), Long.parseLong(id));
			}
		}
	}

	/**
	 * Binds the name, level and picture views found under a given root; as an inner class it uses
	 * the activity's getString.
	 */
	public class CodemonSimpleItem {

		private TextView name;
		private TextView level;
		private ImageView picture;

		public CodemonSimpleItem(View root) {
			name = (TextView) root.findViewById(R.id.codemonName);
			level = (TextView) root.findViewById(R.id.codemonLevel);
			picture = (ImageView) root.findViewById(R.id.codemonImage);
		}

		public void setValues(Codemon codemon) {
			// A null codemon shows single spaces and the plain critter image, not the summon
			// placeholder the slots use.
			if (codemon == null) {
				name.setText(" ");
				level.setText(" ");
				picture.setImageResource(R.drawable.codemon_critter);
			} else {
				name.setText(codemon.getName());
				level.setText(getString(R.string.description_level) + codemon.getLevel());
				picture.setImageBitmap(codemon.getImageBitmap());
			}
		}
	}
}
