/*
 * Shows a scanned aura or spell with its icon, modifier and value, a tutorial hint and the scan
 * counter, and offers share or publish actions. The item does not travel in the arguments:
 * newInstance stores only its kind, type and rarity as strings. onViewCreated rebuilds an Aura or
 * Spell from these into mItem, which the menu handlers then read. Both buttons close the activity
 * with RESULT_OK to scan more or RESULT_CANCELED to go back.
 */
package net.brisavia.codemon.scanresult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.game.Aura;
import net.brisavia.codemon.game.InventoryItem;
import net.brisavia.codemon.game.Spell;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.tutorial.Tutorial;
import net.brisavia.codemon.tutorial.TutorialInfo;
import net.brisavia.codemon.ui.ItemView;

public class ItemDetailFragment extends CodemonBaseFragment implements OnClickListener {

	/**
	 * Argument keys. The scan type value is one of the two SCAN_TYPE constants and picks which
	 * class is rebuilt.
	 */
	private static final String	EXTRAS_RARITY		= "extras.rarity";
	private static final String	EXTRAS_TYPE			= "extras.type";
	private static final String	EXTRAS_SCAN_TYPE	= "extras.scan.type";
	private static final String	SCAN_TYPE_AURA		= "scan.type.aura";
	private static final String	SCAN_TYPE_SPELL		= "scan.type.spell";

	/**
	 * Rebuilt from the arguments in onViewCreated and used by the share and publish handlers.
	 */
	private InventoryItem		mItem;

	@Override
	protected int getLayoutResId() {
		return R.layout.scan_result_item;
	}

	public static Fragment newInstance(InventoryItem item, int numScans) {
		final Fragment fragment = new ItemDetailFragment();
		final Bundle args = new Bundle();
		// Anything that is not a Spell is recorded as an aura.
		if (item instanceof Spell) {
			args.putString(EXTRAS_SCAN_TYPE, SCAN_TYPE_SPELL);
		} else {
			args.putString(EXTRAS_SCAN_TYPE, SCAN_TYPE_AURA);
		}
		// Type and rarity are stored through toString, so the Aura and Spell string constructors
		// must accept these strings back.
		args.putString(EXTRAS_TYPE, item.getType().toString());
		args.putString(EXTRAS_RARITY, item.getRarity().toString());
		args.putInt("net.brisavia.barcode.numScans", numScans);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
		final String scanType = getArguments().getString(EXTRAS_SCAN_TYPE);
		final String type = getArguments().getString(EXTRAS_TYPE);
		final String rarity = getArguments().getString(EXTRAS_RARITY);
		// Only the aura value selects Aura; any other value rebuilds a Spell.
		if (scanType.equals(SCAN_TYPE_AURA)) {
			mItem = new Aura(type, rarity);
		} else {
			mItem = new Spell(type, rarity);
		}
		assignValuesToViews(mItem, findViewById(R.id.scannedItem), getContext());
		
		TextView title = (TextView) findViewById(R.id.scan_result_type);
		// The hint is hidden by default and shown only while the matching tutorial should still be
		// displayed.
		findViewById(R.id.tutorial).setVisibility(View.GONE);
		if (mItem instanceof Aura) {
			title.setText(getString(R.string.scan_result_blessing));
			if (Tutorial.shouldDisplay(getBaseContext(), TutorialInfo.BLESSING)) {
				((TextView) findViewById(R.id.tutorial)).setText(R.string.help_text_aura);
				findViewById(R.id.tutorial).setVisibility(View.VISIBLE);
			}
		} else {
			title.setText(getString(R.string.scan_result_scroll));
			if (Tutorial.shouldDisplay(getBaseContext(), TutorialInfo.SCROLL)) {
				((TextView) findViewById(R.id.tutorial)).setText(R.string.help_text_spell);
				findViewById(R.id.tutorial).setVisibility(View.VISIBLE);
			}
		}
		
		// A missing count or 1 shows the first-find text; otherwise a count such as 4 fills
		// scan_num_scans.
		final int numScans = getArguments().getInt("net.brisavia.barcode.numScans", 1);
		final TextView numScansView = (TextView) findViewById(R.id.scanCounter);
		if (numScans == 1) {
			numScansView.setText(R.string.scan_first_find);
		} else {
			numScansView.setText(String.format(getString(R.string.scan_num_scans), numScans));
		}
		
		findViewById(R.id.scan_more).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		
		SoundManager.playSound(GameEvent.ScanNewItem);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Plain share: the aura or spell body is formatted with the localized rarity and the type
		// description, then sent as a text/plain ACTION_SEND.
		if (item.getItemId() == R.id.menu_share) {
			int resId = R.string.share_aura_body;
			if (! (mItem instanceof Aura)) {
				resId = R.string.share_spell_body;
			}
			String shareBody = String.format(getString(resId), mItem.getRarity().getString(getContext()), mItem.getType().getStringDesc(getContext()));
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			startActivity(sharingIntent);
			handled = true;
		} else if (item.getItemId() == R.id.menu_facebook) {
			int resId = R.string.share_aura_body;
			if (! (mItem instanceof Aura)) {
				resId = R.string.share_spell_body;
			}
			String shareEvent = "scan_spell";
			if (mItem instanceof Aura) {
				shareEvent = "scan_aura";
			}
			String shareBody = String.format(getString(resId), mItem.getRarity().getString(getContext()), mItem.getType().getStringDesc(getContext()));
			getCodemonActivity().performPublish(shareBody, shareEvent);
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.share, menu);
		// Exactly one of share or publish stays visible, depending on whether the host activity
		// reports an open session.
		if (getCodemonActivity().isSessionOpen()) {
			menu.findItem(R.id.menu_share).setVisible(false);
			menu.findItem(R.id.menu_facebook).setVisible(true);
		} else {
			menu.findItem(R.id.menu_share).setVisible(true);
			menu.findItem(R.id.menu_facebook).setVisible(false);
		}
	}
	
	/**
	 * Static and driven only by its arguments, so it works on any root that contains the item,
	 * modifier and value views. Attribute types show the value with a plus, so 5 becomes "+5"; all
	 * others show a percentage, "5%".
	 */
	public static void assignValuesToViews(InventoryItem item, View root, Context context) {
		ItemView iv = (ItemView) root.findViewById(R.id.item);
		iv.setItem(item);
		ImageView type = (ImageView) root.findViewById(R.id.modifier);
		type.setImageResource(item.getType().getImageResId());
		TextView modifierValue = (TextView) root.findViewById(R.id.value);
		if (item.getType().isAttribute()) {
			modifierValue.setText("+" + String.valueOf(item.getValue()));
		} else {
			modifierValue.setText(String.valueOf(item.getValue()) + "%");
		}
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

}
