/*
 * View holder for the shared parts of a Codemon shop row: image, name, level text and formatted
 * price. Epic listings get a special background and gold name text; all others get the standard
 * button background and black text. Subclasses call populateView and then fill in their own extra
 * views.
 */
package net.brisavia.codemon.shops.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;

import net.brisavia.codemon.R;
import net.brisavia.codemon.game.shop.CodemonShopListing;

public class CodemonShopViewHolder {
    private ImageView image;
    private TextView name;
    private TextView level;
    private TextView price;
    /**
     * Cached once for all holders; 0 means the colours have not been resolved yet.
     */
    private static int sNormalColor = 0, sEpicColor = 0;
    private View mMainView;

    public CodemonShopViewHolder(View view) {
    	
    	if (sEpicColor == 0){
    		sEpicColor = view.getContext().getResources().getColor(R.color.gold);
    		sNormalColor = view.getContext().getResources().getColor(R.color.black);
    	}
    	
    	// The background target is the given view if it has the mainCodemonListLayout id,
    	// otherwise that child view. If neither exists, the root view is used.
    	mMainView = (view.getId() == R.id.mainCodemonListLayout) ? view : view.findViewById(R.id.mainCodemonListLayout);
    	if (mMainView == null){
    		mMainView = view;
    	}
    	
        image = (ImageView) view.findViewById(R.id.codemonImage);
        name = (TextView) view.findViewById(R.id.codemonName);
        level = (TextView) view.findViewById(R.id.codemonLevel);
        price = (TextView) view.findViewById(R.id.price);
    }

    public void populateView(Context context, CodemonShopListing item) {
        image.setImageBitmap(item.getImageBitmap(context));
        name.setText(item.getName(context));
        level.setText(context.getString(R.string.description_level) + " " + item.getLevel());
        
        if (item.isEpic()){
        	mMainView.setBackgroundResource(R.drawable.background_epic);
        	name.setTextColor(sEpicColor);
        }else{
        	mMainView.setBackgroundResource(R.drawable.button_background);
        	name.setTextColor(sNormalColor);
        }
        // Uses the default locale's grouping, so a price of 12500 shows as "12,500" in an English
        // locale.
        NumberFormat nf = NumberFormat.getInstance();
        price.setText(nf.format(item.getPrice()));
    }
}
