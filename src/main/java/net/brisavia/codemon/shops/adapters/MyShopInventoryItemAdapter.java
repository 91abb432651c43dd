/*
 * Shared adapter for the player's own inventory-item sale listings, such as auras and spells. Its
 * constructor loads local data at once, and subclasses supply the loading, slot check and sold
 * count. Each row shows the item, its formatted price, its type icon and the sold state with the
 * buyer.
 */
package net.brisavia.codemon.shops.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;
import net.brisavia.codemon.game.shop.InventoryShopItem;
import net.brisavia.codemon.inventory.MyShopBaseFragment;
import net.brisavia.codemon.ui.ItemView;

public abstract class MyShopInventoryItemAdapter<Item extends InventoryShopItem> extends
		TriStateAdapter<Item> implements MyShopBaseFragment.SellingAdapter{

	public MyShopInventoryItemAdapter(Context c) {
		super(c, R.layout.sell_item_list_item);
		reloadFromLocal();
	}
	
	/**
	 * Inflates and tags a new row only when there is no recycled view; otherwise it reuses the
	 * holder stored in the tag.
	 */
	@Override
	public View getStandardView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflate(R.layout.inventory_selling_list_item);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			setTypefaceToAllTextViews(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Item s = getItem(position);
		holder.populateView(getContext(), s);
		return convertView;
	}
	
	public class ViewHolder
	{
		private ItemView itemView;
		private TextView price;
		private TextView buyerText;
		private View soldImage;
		private ImageView attImage;
		/**
		 * Each holder formats prices with the default locale's grouping.
		 */
		private NumberFormat mNumberFormat;

		public ViewHolder(View view)
		{
			itemView = (ItemView) view.findViewById(R.id.itemLayout);
			price = (TextView) view.findViewById(R.id.title);
			soldImage = view.findViewById(R.id.soldImage);
			attImage = (ImageView) view.findViewById(R.id.attImage);
			mNumberFormat = NumberFormat.getInstance();
			buyerText = (TextView) view.findViewById(R.id.buyerName);
		}

		public void populateView(Context c, Item item)
		{
			itemView.setItem(item);
			price.setText(mNumberFormat.format(item.getPrice()));
			// A sold item shows the sold badge and buyer, blank in kid-safe mode. An unsold item
			// hides the badge and clears the buyer so that recycled rows start clean.
			if (item.isSold()){
				if (Application.getKidSafe()){
					buyerText.setText("");
				}else{
					buyerText.setText((item.getBuyer()));
				}
				soldImage.setVisibility(View.VISIBLE);
			}else{
				soldImage.setVisibility(View.INVISIBLE);
				buyerText.setText("");
			}
			// The icon comes from the item's type, whatever its sold state.
			attImage.setImageResource(item.getType().getImageResId());
		}
	}

}
