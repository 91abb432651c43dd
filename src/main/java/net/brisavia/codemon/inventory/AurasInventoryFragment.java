/*
 * Lists the player's auras, read from the AurasRack content URI, with rarity-specific images. The
 * action string comes from the fragment arguments. In select mode, a tapped aura that is owned and
 * not fully tied up is returned to the calling activity as a result. In any other case the tap
 * opens ItemDetailDialog for that aura. The list and adapter are rebuilt on every resume.
 */
package net.brisavia.codemon.inventory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.dao.AurasDao;
import net.brisavia.codemon.game.Aura;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.inventory.adapters.InventoryAdapter;
import net.brisavia.codemon.inventory.adapters.OnInventoryItemClickListener;
import net.brisavia.codemon.provider.inventory.AurasRack;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.ServerListHandler;
import net.brisavia.codemon.ui.dialogs.MyOverlayDialog;

public class AurasInventoryFragment extends CodemonBaseFragment implements OnInventoryItemClickListener {
	/**
	 * Read from the arguments in onViewCreated; may be null when the caller set no action, which
	 * onInventoryItemClicked treats as browse mode.
	 */
	private String mAction;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.list;
	}
	
	@Override
	public void onViewCreated(View view,
			Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
		mAction = getArguments().getString(ItemListingActivity.EXTRA_ACTION);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Rebuilding on each resume refreshes counts after returning from screens opened here,
		// such as the market listing.
		loadBlessings();
	}
	
	private void loadBlessings() {
		ServerListHandler list = (ServerListHandler) findViewById(R.id.list);
		list.setDividerHeight(0);
		
		InventoryAdapter adapter = new AurasInventoryAdapter(getContext());
		adapter.setOnItemClickListener(this);
		
		list.setAdapter(adapter);
		// Completion is reported right after the adapter is set, with no network callback awaited.
		list.onNetworkOperationCompleted(1);
	}
	
	/**
	 * Supplies the aura rack URI and delegates each rarity's main, overlay and empty-slot
	 * drawables to Aura's static lookups.
	 */
	public class AurasInventoryAdapter extends InventoryAdapter {
		public AurasInventoryAdapter(Context context) {
			super(context);
		}

		@Override
		public Uri getContentUri() {
			return AurasRack.CONTENT_URI;
		}

		@Override
		protected int getImageDrawableResId(Rarity r) {
			return Aura.getImageDrawableResId(r);
		}

		@Override
		protected int getImageDrawableOverlayResId(Rarity r) {
			return Aura.getImageDrawableOverlayResId(r);
		}

		@Override
		protected int getEmptyItemDrawableResId(Rarity r) {
			return Aura.getEmptyItemDrawableResId(r);
		}
	}

	@Override
	public void onInventoryItemClicked(ModifierType modType, Rarity r) {
		// count is owned copies; with zero owned, even select mode falls to the detail dialog
		// branch.
		int count = AurasDao.getCount(getContext(), modType, r);
		
		// The null check comes first, so equals is never called on a missing action.
		if (count > 0 && mAction != null && mAction.equals(ItemListingActivity.ACTION_SELECT)) {
			int availableCount = AurasDao.getAvailableAurasCount(getContext(), modType, r);
			// Owned copies exist but none are available to select, so the user gets a toast and
			// the screen stays open.
			if (availableCount == 0) {
				Toast.makeText(getContext(), getString(R.string.error_all_items_selling), Toast.LENGTH_LONG).show();
			} else {
				// Return the selected aura to the caller
				Intent i = new Intent();

				// Type and rarity go back as enum names under ItemListingActivity's result keys,
				// for the caller to read with valueOf.
				i.putExtra(ItemListingActivity.RARITY, r.toString());
				i.putExtra(ItemListingActivity.MODIFIER_TYPE, modType.toString());
				// The result must be set before finish for the caller to receive it.
				getActivity().setResult(Activity.RESULT_OK, i);
				getActivity().finish();
			}
		} else {
			SoundManager.playSound(GameEvent.Select);
			
			// Show the modifier details screen
			MyOverlayDialog dialog = new ItemDetailDialog(getCodemonActivity(), new Aura(modType, r));
			dialog.show(getCodemonActivity());
		}
	}

}
