package net.brisavia.codemon.challenges.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import net.brisavia.codemon.Application;

/**
 * SimpleCursorAdapter whose rows use the game's typeface.
 */
public class MyLocalAdapter extends SimpleCursorAdapter {

	public MyLocalAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		// Flags 0 means the adapter does not requery the cursor on its own.
		super(context, layout, c, from, to, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// This runs on every getView call, so recycled rows also get the typeface.
		Application.setTypefaceToAllTextViews(view);
		return view;
	}
}
