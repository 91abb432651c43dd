package net.brisavia.codemon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.brisavia.codemon.util.ElementUtils;

/**
 * Element icons for the filter spinners: position 0 is all elements, position p is element p-1.
 * An item is the element for its position.
 */
public class ElementsIconsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	public ElementsIconsAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return 9;
	}

	@Override
	public Integer getItem(int position) {
		return ElementUtils.getElementByPosition(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : mInflater.inflate(R.layout.sort_option, null);
		ImageView icon = (ImageView) v.findViewById(R.id.icon);
		icon.setImageResource(ElementUtils.getElementDrawableThumbnail(getItem(position)));
		return v;
	}
}
