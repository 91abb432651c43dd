/*
 * Shows the player's spell scrolls through an inventory adapter backed by the spells content URI,
 * rebuilt on each resume. In select mode, chosen by the inventory action argument, a tap on an
 * owned scroll returns its rarity and modifier type as strings with RESULT_OK, unless none are
 * available. A no-thanks button then finishes with RESULT_CANCELED. Outside select mode, or for a
 * scroll with a count of zero, a tap opens an ItemDetailDialog for that spell.
 */
package net.brisavia.codemon.inventory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.dao.SpellsDao;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.game.Spell;
import net.brisavia.codemon.inventory.adapters.InventoryAdapter;
import net.brisavia.codemon.inventory.adapters.OnInventoryItemClickListener;
import net.brisavia.codemon.provider.inventory.SpellsRack;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.tutorial.TutorialInfo;
import net.brisavia.codemon.ui.ServerListHandler;
import net.brisavia.codemon.ui.dialogs.MyOverlayDialog;

public class SpellsInventoryFragment extends CodemonBaseFragment implements
		OnInventoryItemClickListener, View.OnClickListener {
	
	private String mAction;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.list;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
		
		mAction = getArguments().getString("params.inventory.action");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadScrolls();
	}

	/**
	 * Binds the generic inventory adapter to the spells rack: every rarity shares the same scroll
	 * background and empty-slot image, and only the overlay varies by rarity.
	 */
	public class SpellsInventoryAdapter extends InventoryAdapter {
	
		public SpellsInventoryAdapter(Context context) {
			super(context);
		}

		@Override
		public Uri getContentUri() {
			return SpellsRack.CONTENT_URI;
		}

		@Override
		protected int getImageDrawableResId(Rarity r) {
			return R.drawable.scroll_bg;
		}

		@Override
		protected int getImageDrawableOverlayResId(Rarity r) {
			return Spell.getImageDrawableOverlayResId(r);
		}

		@Override
		protected int getEmptyItemDrawableResId(Rarity r) {
			return R.drawable.scroll_empty;
		}
	}
	
	private void loadScrolls() {
		ServerListHandler list = (ServerListHandler) findViewById(R.id.list);
		list.setDividerHeight(0);
		
		InventoryAdapter scrollAdapter = new SpellsInventoryAdapter(getContext());
		scrollAdapter.setOnItemClickListener(this);
		
		// The extra button is made visible only in select mode.
		if (mAction != null && mAction.equals("action.select")) {
			Button option = (Button) findViewById(R.id.list_extra_option);
			option.setVisibility(View.VISIBLE);
			option.setOnClickListener(this);
			option.setText(R.string.no_thanks);
		}
		
		list.setAdapter(scrollAdapter);
		// A count of 1 marks the load as finished.
		list.onNetworkOperationCompleted(1);
	}

	private void finish() {
		getActivity().finish();
	}

	public void onInventoryItemClicked(ModifierType type, Rarity rarity) {
		SoundManager.playSound(GameEvent.Select);

		// amount is the total owned; getAvailableSpellsCount below can still be zero, which gets
		// the all-items-selling error instead of a result.
		int amount = SpellsDao.getCount(getContext(), type, rarity);
		if (amount > 0 && mAction != null && mAction.equals("action.select")) {
			int count = SpellsDao.getAvailableSpellsCount(getContext(), type, rarity);
			if (count == 0) {
				Toast.makeText(getContext(), getString(R.string.error_all_items_selling), Toast.LENGTH_LONG).show();
			} else {
				// Picking a scroll marks the scroll tutorial step as completed.
				TutorialInfo.SCROLL.markAsCompleted(getContext());
				
				// Return result to calling activity
				Intent i = new Intent();
				// The caller reads these keys back; the values are the enum toString names.
				i.putExtra("net.brisavia.codemon.rarity.string", rarity.toString());
				i.putExtra("net.brisavia.codemon.modifiertype.string", type.toString());
				
				getActivity().setResult(Activity.RESULT_OK, i);
				finish();
			}
		} else {
			// Uses the hosting activity, not this fragment, as the dismiss listener.
			MyOverlayDialog dialog = new ItemDetailDialog(getCodemonActivity(), new Spell(type, rarity));
			dialog.show(getCodemonActivity());
		}
	}

	public void onClick(View v) {
		// "I don't want to use a scroll"
		SoundManager.playSound(GameEvent.Select);
		
		// Returns the launching intent as data along with RESULT_CANCELED.
		getActivity().setResult(Activity.RESULT_CANCELED, getActivity().getIntent());
		getActivity().finish();
	}
	
}
