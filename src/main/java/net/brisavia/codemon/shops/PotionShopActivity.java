/*
 * Shows a fixed list of eight potion types and starts a purchase when the user taps one. The
 * fragment builds the rows in onViewCreated in this order: three Healing potions, then DrinkMe0 to
 * DrinkMe4. onItemClick maps the tapped position back to a potion type, so the two orders must
 * match. If the user cannot afford the potion, the activity is asked to sell credits for its
 * price. Otherwise a BuyPotionsDialog opens, and updateMainViews runs again once it is dismissed.
 */
package net.brisavia.codemon.shops;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.CodeMonRemoteApi;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.base.CodemonBaseActivity;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.game.PotionType;
import net.brisavia.codemon.help.HelpTopic;
import net.brisavia.codemon.players.SimpleListItem;
import net.brisavia.codemon.shops.dialogs.BuyPotionsDialog;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.CustomFontSimpleAdapter;

public class PotionShopActivity extends CodemonBaseActivity {
	
	@Override
	protected CodemonBaseFragment createMainFragment() {
		return new PotionShopFragment();
	}

	@Override
	public HelpTopic getHelpTopic() {
		return HelpTopic.Potions;
	}

	/**
	 * The fragment is the tap listener for both the list rows and the free-credits button.
	 */
	public static class PotionShopFragment extends CodemonBaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener{

		@Override
		protected int getLayoutResId() {
			return R.layout.market;
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			ListView list = (ListView) findViewById(R.id.marketListing);
			
			// The row order set here is the position-to-type mapping that onItemClick relies on;
			// adding or reordering a potion means changing both places.
			List<SimpleListItem> marketListing = new ArrayList<SimpleListItem>();
			marketListing.add(listItemByPotionType(getContext(), PotionType.Healing1));
			marketListing.add(listItemByPotionType(getContext(), PotionType.Healing2));
			marketListing.add(listItemByPotionType(getContext(), PotionType.Healing3));
			
			marketListing.add(listItemByPotionType(getContext(), PotionType.DrinkMe0));
			marketListing.add(listItemByPotionType(getContext(), PotionType.DrinkMe1));
			marketListing.add(listItemByPotionType(getContext(), PotionType.DrinkMe2));
			marketListing.add(listItemByPotionType(getContext(), PotionType.DrinkMe3));
			marketListing.add(listItemByPotionType(getContext(), PotionType.DrinkMe4));
			
			// Each map key is bound to the view id at the same index in the array below: "image"
			// to marketImage, "text" to marketName, "subtext" to marketDescription and "badge" to
			// marketPrice.
			String[] from = new String[] { "image", "text", "subtext", "badge" };
			ListAdapter adapter = new CustomFontSimpleAdapter(getContext(), marketListing,
					R.layout.market_list_item, from, new int[] { R.id.marketImage, R.id.marketName, R.id.marketDescription, R.id.marketPrice });

			list.setAdapter(adapter);
			
			list.setOnItemClickListener(this);
			
			findViewById(R.id.getFreeCredits).setOnClickListener(this);
			
			updateMainViews();
			 
			prepareAndShowSpecialOffer();
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SoundManager.playSound(GameEvent.Select);
			
			// Healing1 is the starting value, so a position outside 0 to 7 falls back to Healing1
			// instead of leaving the type unset.
			PotionType type = PotionType.Healing1;
			switch(position){
			case 0:
				type = PotionType.Healing1;
				break;
			case 1:
				type = PotionType.Healing2;
				break;
			case 2:
				type = PotionType.Healing3;
				break;
			case 3:
				type = PotionType.DrinkMe0;
				break;
			case 4:
				type = PotionType.DrinkMe1;
				break;
			case 5:
				type = PotionType.DrinkMe2;
				break;
			case 6:
				type = PotionType.DrinkMe3;
				break;
			case 7:
				type = PotionType.DrinkMe4;
				break;
			}

			CodeMonRemoteApi api = ApiFactory.getInstance();
			LoggedInUser user = api.getLoggedInUser();
			
			// The test is strict. For example, a price of 50 with 50 credits counts as affordable
			// and opens the dialog, while 49 credits leads to the buy-credits prompt.
			if (type.getPrice() > user.getCredits()){
				CodemonBaseBaseActivity activity = getCodemonActivity();
				// When no activity is returned, the prompt is skipped and the tap has no visible
				// effect.
				if (activity != null){
					activity.askToBuyCredits(type.getPrice());
				}
			}else{
				SimpleListItem item = (SimpleListItem) parent.getAdapter().getItem(position);
			
				askForBuyingConfirmation(item, type);
			}
		}
	
		/**
		 * The dialog is built only from the potion type, and the fragment is passed to show.
		 */
		private void askForBuyingConfirmation(SimpleListItem item, PotionType type) {
			BuyPotionsDialog dialog = new BuyPotionsDialog(getCodemonActivity(), type);
			
			dialog.show(this);
		}

		@Override
		public void onDismissed() {
			super.onDismissed();
			updateMainViews();
		}
		
		/**
		 * Builds one row from the potion's image, name and description resource ids plus its
		 * price, which feeds the "badge" key shown as the price.
		 */
		public SimpleListItem listItemByPotionType(Context context, PotionType type){
			return new SimpleListItem(getContext(), type.getImageResId(), type.getStringResId(), type.getStringDescResId(), type.getPrice());
		}
	}
	
}
