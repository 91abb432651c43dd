/*
 * List adapter for other players' Codemon sale listings, which are fetched through the remote API.
 * updateSearch sends the filter to the API with this adapter as callback. onOperationCompleted
 * then swaps in the returned list and redraws, and onError forwards the message to the
 * ProfileClickListener. Rows reuse recycled views through a view holder that draws the shared
 * listing fields plus the seller. A tap on a seller's picture reports that seller's name and id to
 * the listener.
 */
package net.brisavia.codemon.shops.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.game.shop.OtherShopCodemonListing;
import net.brisavia.codemon.ui.RemoteImageView;
import net.brisavia.codemon.util.UserUtils;

public class CodemonMarketAdapter extends BaseAdapter implements GenericListener<List<OtherShopCodemonListing>> {

	Context mContext;

	private LayoutInflater mInflater;

	/**
	 * Starts empty, so getCount returns 0 until the first search completes; each result replaces
	 * the whole list rather than adding to it.
	 */
	private List<? extends OtherShopCodemonListing> mList;
	
	private ProfileClickListener mListener;

	public CodemonMarketAdapter(Context context, ProfileClickListener listener) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<OtherShopCodemonListing>();
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public OtherShopCodemonListing getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CodemonMarketViewHolder holder;
		// A new row is inflated and given its holder and typeface only once. Recycled rows get
		// their holder back from the tag and are just repopulated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.codemon_buying_list_item, null);
			holder = new CodemonMarketViewHolder(convertView);
			
			convertView.setTag(holder);
			Application.setTypefaceToAllTextViews(convertView);
		} else {
			holder = (CodemonMarketViewHolder) convertView.getTag();
		}
		holder.populateView(mContext, getItem(position));
		return convertView;
	}

	/**
	 * The call returns before results arrive; the list changes only when the API calls
	 * onOperationCompleted or onError on this adapter.
	 */
	public void updateSearch(int minLevel, int maxLevel, int primary, int secondary, boolean epicOnly) {
		ApiFactory.getInstance().getCodemonSellingList(minLevel, maxLevel, primary, secondary, epicOnly, this);
	}

	@Override
	public void onOperationCompleted(List<OtherShopCodemonListing> list) {
		// The listener receives the result count before the list is swapped and the views are
		// invalidated.
		mListener.onNetworkOperationCompleted(list.size());
		mList = list;
		notifyDataSetInvalidated();
	}

	@Override
	public void onError(String message) {
		mListener.onError(message);
	}
	
	/**
	 * Remembers the seller shown by the current row, so a tap reports that row's seller even after
	 * the view has been recycled.
	 */
	public class CodemonMarketViewHolder extends CodemonShopViewHolder implements View.OnClickListener{
		private TextView sellerName;
		private RemoteImageView sellerPicture;
		private long mCurrentUserId;
		private String mCurrentUsername;
		
		public CodemonMarketViewHolder(View view) {
			super(view);
			
			sellerName = (TextView) view.findViewById(R.id.username);
			sellerPicture = (RemoteImageView) view.findViewById(R.id.profileImage);
			sellerPicture.configure(R.drawable.profile_default, R.drawable.profile_default);
		}

		public void populateView(Context c, OtherShopCodemonListing codemonShopItem) {
			super.populateView(c, codemonShopItem);
			
			mCurrentUsername = codemonShopItem.getOwner();
			mCurrentUserId = codemonShopItem.getOwnerId();
			
			// In kid-safe mode the seller name and picture are hidden with INVISIBLE, which keeps
			// their layout space. The click listener is attached only in the visible branch.
			if (Application.getKidSafe()){
				sellerName.setVisibility(View.INVISIBLE);
				sellerPicture.setVisibility(View.INVISIBLE);
			}else{
				sellerName.setVisibility(View.VISIBLE);
				sellerPicture.setVisibility(View.VISIBLE);
				sellerName.setText(codemonShopItem.getOwner());
				sellerPicture.loadURI(UserUtils.createPicUrl(codemonShopItem.getOwnerId()));
				sellerPicture.setOnClickListener(this);
			}
		}

		
		@Override
		public void onClick(View v) {
			mListener.onProfileItemClicked(mCurrentUsername, mCurrentUserId);
		}
	}

	/**
	 * Passes a profile click straight through to the listener given to the constructor.
	 */
	public void onProfileItemClicked(String username, long id) {
		mListener.onProfileItemClicked(username, id);
	}
}
