/*
 * Adapter for the player's own Codemon sale listings. It loads them from the local Codemon shop
 * store, sorts them with SellableGameItemComparator, and draws each row with the shared Codemon
 * holder plus sold state. Slot availability compares the stored listing count with the logged-in
 * user's Codemon slots.
 */
package net.brisavia.codemon.shops.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.dao.CodemonShopDao;
import net.brisavia.codemon.game.shop.CodemonShopListingImpl;
import net.brisavia.codemon.inventory.adapters.SellableGameItemComparator;

public class MyShopCodemonsAdapter extends TriStateAdapter<CodemonShopListingImpl>{

	public MyShopCodemonsAdapter(Context context) {
		super(context, R.layout.sell_item_list_item);
		// The list is filled from local data as soon as the adapter is built.
		reloadFromLocal();
	}

	@Override
	public View getStandardView(int position, View convertView, ViewGroup parent) {
		// New rows are inflated and tagged with a holder once; recycled rows reuse their holder
		// from the tag.
		MyShopCodemonViewHolder holder;
		if (convertView == null) {
			convertView = inflate(R.layout.codemon_selling_list_item);
			holder = new MyShopCodemonViewHolder(convertView);
			convertView.setTag(holder);
			setTypefaceToAllTextViews(convertView);
		} else {
			holder = (MyShopCodemonViewHolder) convertView.getTag();
		}
		CodemonShopListingImpl item = getItem(position);
		holder.populateView(getContext(), item);
		return convertView;
	}

	@Override
	public List<CodemonShopListingImpl> loadLocalData() {
		List<CodemonShopListingImpl> tmpList = CodemonShopDao.getAllSellingItems(getContext());
		Collections.sort(tmpList, new SellableGameItemComparator());
		return tmpList;
	}
	
	@Override
	protected boolean checkIfAvilableSlots() {
		// Strict comparison: a free slot exists only while listings are fewer than the user's
		// Codemon slots.
		return CodemonShopDao.getTotalSellingCount(getContext()) < ApiFactory.getInstance().getLoggedInUser().getNumCodemonSlots();
	}
	
	@Override
	protected int getSoldCount() {
		return CodemonShopDao.getTotalSoldCount(getContext());
	}
	
	public class MyShopCodemonViewHolder extends CodemonShopViewHolder {
		private ImageView bless;
		private ImageView sold;
		private TextView buyer;

		public MyShopCodemonViewHolder(View view) {
			super(view);
			bless = (ImageView) view.findViewById(R.id.codemonBless);
			sold = (ImageView) view.findViewById(R.id.soldImage);
			buyer = (TextView) view.findViewById(R.id.buyerName);
		}

		public void populateView(Context context, CodemonShopListingImpl item) {
			super.populateView(context, item);
			// The bless icon is hidden on every row of this list.
			bless.setVisibility(View.INVISIBLE);

			// Sold rows show the sold badge and the buyer name, except in kid-safe mode where the
			// buyer is blank. Unsold rows clear both so that recycled views keep no stale buyer.
			if (item.isSold()) {
				sold.setVisibility(View.VISIBLE);
				if (Application.getKidSafe()){
					buyer.setText("");
				}else{
					buyer.setText((item.getBuyer()));
				}
			} else {
				sold.setVisibility(View.INVISIBLE);
				buyer.setText("");
			}
		}
	}


}
