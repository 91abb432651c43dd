/*
 * Binds each row as SimpleAdapter normally does, then applies the game's typeface to every
 * TextView in it on each getView call.
 */
package net.brisavia.codemon.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import net.brisavia.codemon.Application;

/**
 * SimpleAdapter whose rows use the game's typeface.
 */
public class CustomFontSimpleAdapter extends SimpleAdapter {

	public CustomFontSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The typeface is set after binding, so recycled rows get it again along with new ones.
		Application.setTypefaceToAllTextViews(view);
		return view;
	}
}
