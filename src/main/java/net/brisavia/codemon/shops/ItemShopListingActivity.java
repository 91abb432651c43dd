/*
 * Base activity for shop screens: it places a subclass-supplied fragment into the shop_list layout
 * and shows the user's credits and codebucks in a header. updateMainViews reads both amounts from
 * the logged-in user and runs on create and whenever updateSellAndOwnValues is called. Tapping
 * either amount opens CreditsShopActivity.
 */
package net.brisavia.codemon.shops;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import java.text.NumberFormat;

import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.CodeMonRemoteApi;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.inventory.SellingItemsListener;

public abstract class ItemShopListingActivity extends CodemonBaseBaseActivity implements SellingItemsListener, View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_list);

		FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace swaps out any fragment already in mainFragment; commitAllowingStateLoss lets the
        // commit proceed even after the activity's state has been saved.
        ft.replace(R.id.mainFragment, createMainFragment());
        ft.commitAllowingStateLoss();

		updateMainViews();
	}

	protected abstract Fragment createMainFragment();

	/**
	 * Reads the balances again on each call, formats them with the default locale's grouping, and
	 * attaches this activity as the click listener for both views.
	 */
	private void updateMainViews() {
		CodeMonRemoteApi api = ApiFactory.getInstance();
		LoggedInUser user = api.getLoggedInUser();

		NumberFormat nf = NumberFormat.getInstance();
		((TextView) findViewById(R.id.credits)).setText(nf.format(user.getCredits()));
		findViewById(R.id.credits).setOnClickListener(this);

		((TextView) findViewById(R.id.codebucks)).setText(nf.format(user.getCodebucks()));
		findViewById(R.id.codebucks).setOnClickListener(this);
	}

	@Override
	public void updateSellAndOwnValues() {
		updateMainViews();
		
	}

    @Override
    public void onClick(View v) {
        // Both header views lead to the same credits shop, whichever one was tapped.
        startActivity(new Intent(getBaseContext(), CreditsShopActivity.class));
    }
}
