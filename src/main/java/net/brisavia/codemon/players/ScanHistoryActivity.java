/*
 * Shows the recent-scan list: the fragment binds the cursor from BarcodesDao.getLastScansCursor to
 * the scan_item layout through MyLocalAdapter, pairing each column in from with the view id at the
 * same position in to. RecentHistoryViewBinder then fills those four views itself. The resultType
 * column drives both the image view and the name view, and the row's extra1 and extra2 columns
 * select the race, modifier and rarity that are displayed.
 */
package net.brisavia.codemon.players;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseActivity;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.challenges.adapters.MyLocalAdapter;
import net.brisavia.codemon.dao.BarcodesDao;
import net.brisavia.codemon.game.Aura;
import net.brisavia.codemon.game.InventoryItem;
import net.brisavia.codemon.game.ModifierType;
import net.brisavia.codemon.game.Rarity;
import net.brisavia.codemon.game.Spell;
import net.brisavia.codemon.ui.ItemView;
import net.brisavia.codemon.util.CodemonUtils;

public class ScanHistoryActivity extends CodemonBaseActivity {
	/**
	 * Same length and order as from: image, name, timestamp and count.
	 */
	private static int[] to = { R.id.scanHistoryImage, R.id.scanHistoryName,
			R.id.scanHistoryTimestamp, R.id.scanHistoryNumScans };
	/**
	 * resultType appears twice because both the image view and the name view branch on it.
	 */
	private static final String[] from = { "resultType",
			"resultType", "last_scan", "num_scans" };

	@Override
	protected CodemonBaseFragment createMainFragment() {
		return new ScanHistoryFragment();
	}

	public static class ScanHistoryFragment extends CodemonBaseFragment {

		@Override
		protected int getLayoutResId() {
			return R.layout.scan_history;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			ListView list = (ListView) view.findViewById(R.id.scanHistoryList);
			MyLocalAdapter adapter = new MyLocalAdapter(view.getContext(), R.layout.scan_item,
					BarcodesDao.getLastScansCursor(view.getContext()), from, to);
			// The binder returns true for all four ids in to, so it alone fills each row.
			adapter.setViewBinder(new RecentHistoryViewBinder());
			list.setAdapter(adapter);
		}

	}

	public static class RecentHistoryViewBinder implements SimpleCursorAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			boolean result = false;
			Context context = view.getContext();
			if (view.getId() == R.id.scanHistoryTimestamp) {
				// The stored scan time is read as milliseconds, turned into text relative to now
				// at minute resolution (for example "5 minutes ago") and placed into the scanned
				// template.
				long unixTime = cursor.getLong(columnIndex);
				CharSequence formatted = DateUtils.getRelativeTimeSpanString(
						unixTime, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
				String template = context.getString(R.string.scanned);
				((TextView) view).setText(String.format(template, formatted));
				result = true;
			} else if (view.getId() == R.id.scanHistoryNumScans) {
				int numScans = cursor.getInt(columnIndex);
				// A count of exactly 1 shows the first-find text; every other count, 0 included,
				// is formatted through the scanned_n_times template.
				if (numScans == 1) {
					((TextView) view).setText(context
							.getString(R.string.scan_first_find));
				} else {
					String template = context
							.getString(R.string.scanned_n_times);
					((TextView) view).setText(String.format(template, numScans));
				}
				result = true;
			} else if (view.getId() == R.id.scanHistoryName) {
				int extra1 = cursor.getInt(cursor
						.getColumnIndex("extra1"));
				int extra2 = cursor.getInt(cursor
						.getColumnIndex("extra2"));
				String text = "";
				// The resultType value is compared with character codes: 'C' shows a race name
				// from extra1 and extra2, 'A' the aura label and 'S' the spell label, and any
				// other code leaves the name blank.
				switch (cursor.getInt(columnIndex)) {
				case 'C':
					text = CodemonUtils.getRaceName(view.getContext(), extra1,
							extra2);
					break;
				case 'A':
					text = context.getString(R.string.aura);
					break;
				case 'S':
					text = context.getString(R.string.spell);
					break;
				default:
					break;
				}
				((TextView) view).setText(text);
				result = true;
			} else if (view.getId() == R.id.scanHistoryImage) {
				int extra1 = cursor.getInt(cursor
						.getColumnIndex("extra1"));
				int extra2 = cursor.getInt(cursor
						.getColumnIndex("extra2"));
				switch (cursor.getInt(columnIndex)) {
				case 'C':
					// For 'C', both item views are hidden and only the race bitmap built from
					// extra1 and extra2 is shown.
					view.findViewById(R.id.scanHistoryItem).setVisibility(
							View.INVISIBLE);
					view.findViewById(R.id.scanHistoryType).setVisibility(
							View.INVISIBLE);
					view.findViewById(R.id.scanHistoryCodemon).setVisibility(
							View.VISIBLE);
					ImageView image = (ImageView) view
							.findViewById(R.id.scanHistoryCodemon);
					image.setImageBitmap(CodemonUtils.getRaceImage(extra1, extra2,
							false));
					break;
				case 'A':
					// extra1 and extra2 are decoded as a modifier character and a rarity character
					// to build an item that is used only for drawing.
					InventoryItem aura = new Aura(ModifierType
							.fromRepresentingChar(extra1), Rarity
							.fromRepresentingChar(extra2));
					populateItemViews(aura, view);
					break;
				case 'S':
					InventoryItem spell = new Spell(ModifierType
							.fromRepresentingChar(extra1), Rarity
							.fromRepresentingChar(extra2));
					populateItemViews(spell, view);
					break;
				// An unknown type leaves the child views as they are but still reports the view as
				// bound.
				default:
					break;
				}
				result = true;
			}
			return result;
		}

		/**
		 * Counterpart of the 'C' branch: hides the race image, then shows the item view and the
		 * modifier icon taken from the item's type.
		 */
		private void populateItemViews(InventoryItem item, View rootView) {
			rootView.findViewById(R.id.scanHistoryCodemon).setVisibility(
					View.INVISIBLE);
			ItemView itemImage = (ItemView) rootView
					.findViewById(R.id.scanHistoryItem);
			itemImage.setItem(item);
			itemImage.setVisibility(View.VISIBLE);
			ImageView modifierImage = (ImageView) rootView
					.findViewById(R.id.scanHistoryType);
			modifierImage.setImageResource(item.getType()
					.getImageResId());
			modifierImage.setVisibility(View.VISIBLE);
		}
	}

}
