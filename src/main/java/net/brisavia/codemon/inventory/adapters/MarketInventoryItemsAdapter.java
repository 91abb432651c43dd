/*
 * Generic list adapter for other players' market listings of one modifier type and rarity.
 * Subclasses implement reload to start a network request, and the constructor calls it at once.
 * Results arrive through onListReceived, which swaps in the list, redraws and reports the size to
 * the NetworkedAdapterListener; onError clears the rows and passes the message on. Each row shows
 * the item, formatted price and owner, and a tap on the owner's picture goes to the
 * ProfileClickListener.
 */
package net.brisavia.codemon.inventory.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.BaseListener;
import net.brisavia.codemon.game.InventoryItem;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.game.shop.OtherShopListing;
import net.brisavia.codemon.shops.adapters.ProfileClickListener;
import net.brisavia.codemon.ui.ItemView;
import net.brisavia.codemon.ui.NetworkedAdapterListener;
import net.brisavia.codemon.ui.RemoteImageView;
import net.brisavia.codemon.util.UserUtils;

public abstract class MarketInventoryItemsAdapter<T extends OtherShopListing> extends BaseAdapter implements BaseListener {
	private LayoutInflater mInflater;
	/**
	 * Both arrays always hold exactly the one value given to the constructor; subclasses pass them
	 * to the API.
	 */
	protected ModifierType[] mType;
	protected Rarity[] mRarity;
	private Context mContext;
	private NumberFormat mNumberFormat;

	private List<T> mList = new ArrayList<T>();
	private NetworkedAdapterListener mListener;
	
	private ProfileClickListener mProfilePicListener;
	public MarketInventoryItemsAdapter(Context context, Rarity rarity, ModifierType type, NetworkedAdapterListener listener, ProfileClickListener profileClickListener) {
		mListener = listener;
		mProfilePicListener = profileClickListener;
		mContext = context;
		mRarity = new Rarity[] { rarity };
		mType = new ModifierType[] { type };
		mInflater = LayoutInflater.from(context);
		mNumberFormat = NumberFormat.getInstance();
		// reload runs while subclass constructors have not yet run, so it may use only fields set
		// above.
		reload();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever a new list arrives.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View theView = convertView;
		ViewHolder handler;

		// New rows are inflated once and keep their ViewHolder in the tag; recycled rows reuse it.
		if (theView == null) {
			theView = mInflater.inflate(R.layout.inventory_sale_item_list, null);
			handler = new ViewHolder(theView);
			theView.setTag(handler);
			Application.setTypefaceToAllTextViews(theView);
		} else {
			handler = (ViewHolder) convertView.getTag();
		}
		handler.populateView(mContext, getItem(position));

		return theView;
	}

	public class ViewHolder implements View.OnClickListener {
		private ItemView itemView;
		private TextView userName, price;
		private ImageView modifierType;
		private RemoteImageView profileImage;
		private String mCurrentUsername;
		private long mCurrentUserId;

		public ViewHolder(View cellView) {

			itemView = (ItemView) cellView.findViewById(R.id.item);
			modifierType = (ImageView) cellView.findViewById(R.id.modifier);
			price = (TextView) cellView.findViewById(R.id.title);
			profileImage = (RemoteImageView) cellView.findViewById(R.id.profileImage);
			profileImage.configure(R.drawable.profile_default, R.drawable.profile_default);
			userName = (TextView) cellView.findViewById(R.id.username);
		}

		/**
		 * Only listings that are InventoryItem objects set the item view and modifier icon; other
		 * listings still get price and owner.
		 */
		public void populateView(Context context, OtherShopListing item) {
			if (item instanceof InventoryItem) {
				InventoryItem inventoryItem = (InventoryItem) item;
				itemView.setItem(inventoryItem);

				modifierType.setImageResource(inventoryItem.getType().getImageResId());
			}

			// Formatted in the default locale, e.g. 12345 becomes "12,345" in an English locale.
			price.setText(mNumberFormat.format(item.getPrice()));
			
			// The owner is saved on the holder so a later picture tap reports the listing this row
			// shows now.
			mCurrentUsername = item.getOwner();
			mCurrentUserId = item.getOwnerId();

			// When kid-safe is on, the owner's name and picture are hidden and no click listener
			// is set in this call.
			if (Application.getKidSafe()) {
				userName.setVisibility(View.INVISIBLE);
				profileImage.setVisibility(View.INVISIBLE);
			} else {
				userName.setText(mCurrentUsername);
				profileImage.loadURI(UserUtils.createPicUrl(item.getOwnerId()));
				profileImage.setOnClickListener(this);
			}
		}

		@Override
		public void onClick(View v) {
			mProfilePicListener.onProfileItemClicked(mCurrentUsername, mCurrentUserId);
		}
	}

	/**
	 * The adapter keeps the given list itself as its data; result must not be null, since its size
	 * is read below.
	 */
	public void onListReceived(List<T> result) {
		mList = result;
		notifyDataSetChanged();
		mListener.onNetworkOperationCompleted(mList.size());
	}

	@Override
	public void onError(String errorMessage) {
		// Rows are cleared before the error reaches the listener, so the list shows empty rather
		// than stale results.
		mList.clear();
		notifyDataSetChanged();
		mListener.onError(errorMessage);
	}

	public abstract void reload();


}
