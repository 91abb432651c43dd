/*
 * Lists the player's potions through a rack adapter that is rebuilt on every resume and whenever
 * one of this fragment's overlays closes; an extra button opens the potion shop. In select mode,
 * set by the inventory action argument, tapping a potion logs an analytics event and finishes the
 * host with RESULT_OK and the type's name. Otherwise a tap opens a PotionDetailDialog.
 */
package net.brisavia.codemon.inventory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.game.PotionType;
import net.brisavia.codemon.inventory.adapters.OnPotionClickListener;
import net.brisavia.codemon.inventory.adapters.PotionsRackAdapter;
import net.brisavia.codemon.shops.PotionShopActivity;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.ServerListHandler;
import net.brisavia.codemon.ui.dialogs.MyOverlayDialog;

public class PotionsFragment extends CodemonBaseFragment implements View.OnClickListener, OnPotionClickListener {

	private String mAction;
	private PotionsRackAdapter mPotionsAdapter;

	@Override
	protected int getLayoutResId() {
		return R.layout.list;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
		
		// PotionActivity supplies a Bundle even when its intent has no extras.
		mAction = getArguments().getString("params.inventory.action");
		
		Button option = (Button) findViewById(R.id.list_extra_option);
		option.setVisibility(View.VISIBLE);
		option.setText(R.string.buy_more);
		option.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadPotions();
	}
	
	@Override
	public void onDismissed() {
		super.onDismissed();
		// Counts may have changed after a purchase started from the detail dialog, so the adapter
		// is rebuilt.
		loadPotions();
	}
	
	private void loadPotions() {
		ServerListHandler list = (ServerListHandler) findViewById(R.id.list);
		list.setDividerHeight(0);
		
		boolean hpOnly = getArguments().getBoolean(PotionActivity.EXTRA_HP_ONLY, false);
		
		mPotionsAdapter = new PotionsRackAdapter(getContext(), this, hpOnly);
		list.setAdapter(mPotionsAdapter);
		// A fixed count of 1 marks the load as finished, whatever the adapter holds.
		list.onNetworkOperationCompleted(1);
	}

	public void onItemClick(PotionType type) {
		if (mAction != null && mAction.equals("action.select")) {
			GoogleAnalyticsTracker.getInstance().trackEvent("potion", "used", type.toString(), 1);
			
			// Return result to calling activity
			Intent i = new Intent();
			// The caller reads the type back by its toString name.
			i.putExtra("return.param.type", type.toString());
			
			getActivity().setResult(Activity.RESULT_OK, i);
			getActivity().finish();
		} else {
			SoundManager.playSound(GameEvent.Select);

			MyOverlayDialog dialog = new PotionDetailDialog(getCodemonActivity(), type);
			// Showing the dialog with this fragment routes its dismissal into onDismissed, which
			// reloads the rack.
			dialog.show(this);
		}
	}

	public void onClick(View v) {
		startActivity(new Intent(getContext(), PotionShopActivity.class));
	}
}
