/*
 * Adapter that lists every SortType constant in declaration order, each row an inflated
 * sort_option layout showing only the constant's icon. getPosition maps a constant back to its
 * row.
 */
package net.brisavia.codemon.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.brisavia.codemon.R;

public class SortTypesAdapter extends BaseAdapter {

  private LayoutInflater mInflater;

  public SortTypesAdapter(Context context) {
    mInflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return SortType.values().length;
  }

  @Override
  public SortType getItem(int position) {
    // Positions 0 to 3 map to XpDesc, XpAsc, RaceAsc and RaceDesc. Any other position throws
    // ArrayIndexOutOfBoundsException.
    return SortType.values()[position];
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = mInflater.inflate(R.layout.sort_option, null);
    SortType item = getItem(position);
    ImageView icon = (ImageView) v.findViewById(R.id.icon);
    icon.setImageResource(item.getImageResId());
    return v;
  }

  /**
   * Linear scan over values(), so RaceAsc returns 2. With no match it falls back to 0, the XpDesc
   * row.
   */
  public int getPosition(SortType sortType) {
    final SortType[] values = SortType.values();
    for (int i = 0; i < values.length; i++) {
      if (sortType.equals(values[i])) {
        return i;
      }
    }
    return 0;
  }

  public enum SortType {
    XpDesc, XpAsc, RaceAsc, RaceDesc;

    /**
     * Each of the four constants has its own drawable case, so none of them reaches the unknown
     * fallback.
     */
    public int getImageResId() {
      int i;
      switch (this) {
      case RaceAsc:
        i = R.drawable.ic_menu_sort_race_asc;
        break;
      case RaceDesc:
        i = R.drawable.ic_menu_sort_race_desc;
        break;
      case XpAsc:
        i = R.drawable.ic_menu_sort_xp_asc;
        break;
      case XpDesc:
        i = R.drawable.ic_menu_sort_xp_desc;
        break;
      default:
        i = R.drawable.unknown;
        break;
      }
      return i;
    }
  }
}
