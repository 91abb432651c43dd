package net.brisavia.codemon.shops.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;
import net.brisavia.codemon.inventory.MyShopBaseFragment;

/**
 * Adapter for a list of items that may add a get new items. States:
 * <ul>
 * <li>Owned items</li>
 * <li>A open slot to add a new item</li>
 * <li>No more slots to open.</li>
 * </ul>
 * Owned items use the standard view. The open slot position uses the open
 * view, which shows a "no more slots" text when no slots are available.
 * 
 * 
 * @param Item
 *            The internal item class
 */
public abstract class TriStateAdapter<Item> extends BaseAdapter implements MyShopBaseFragment.SellingAdapter  {
    private Context mContext;
    private LayoutInflater mInflater;

    private List<Item> mList;

    private int mSoldCount;

    private int mOpenViewResId;

    private boolean hasSlots;

    private static final int VIEW_ITEM = 0;
    private static final int VIEW_OPEN = 1;

    /**
     * Calls the abstract loaders before any subclass constructor body has run, so implementations
     * can rely only on state already set here, such as getContext().
     */
    public TriStateAdapter(Context context, int openViewResId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mOpenViewResId = openViewResId;

        reloadFromLocal();
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Reloads the internal list from the local data source and calls
     * notifyDataSetChanged.
     */
    @Override
    public final void reloadFromLocal() {
        // The list, slot flag and sold count are refreshed together before notifyDataSetChanged,
        // so a redraw never mixes old and new values.
        mList = loadLocalData();
        hasSlots = checkIfAvilableSlots();
        mSoldCount = getSoldCount();
        notifyDataSetChanged();
    }

    protected void setTypefaceToAllTextViews(View theView) {
        Application.setTypefaceToAllTextViews(theView);
    }

    protected View inflate(int layoutId) {
        return mInflater.inflate(layoutId, null);
    }

    /**
     * Load items from local data source.
     */
    protected abstract List<Item> loadLocalData();

    /**
     * Determine if there are still slots available.
     */
    protected abstract boolean checkIfAvilableSlots();

    /**
     * Return the number of owned/sold items.
     */
    protected abstract int getSoldCount();

    /**
     * Return the view for an item type that is not an open slot view.
     */
    protected abstract View getStandardView(int position, View convertView, ViewGroup parent);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == VIEW_OPEN) {
            return getOpenView(position, convertView, parent);
        } else {
            return getStandardView(position, convertView, parent);
        }
    }

    /**
     * Create the view for an open slots. This view will be displayed at the
     * position where a new items can be sold.
     */
    private View getOpenView(int position, View convertView,
            ViewGroup parent) {
        View openView = convertView;
        if (openView == null) {
            openView = mInflater.inflate(mOpenViewResId, null);
        }

        TextView mainText = (TextView) openView.findViewById(R.id.openChallengeMain);
        TextView subText = (TextView) openView.findViewById(R.id.openChallengeSubtext);

        // The open row is always present. When no slots remain it stays in place but shows the "no
        // more slots" text instead of the sell prompt.
        if (!hasSlots) {
            mainText.setText(R.string.no_more_slots);
            subText.setText(R.string.no_more_slots_text);
        } else {
            mainText.setText(R.string.sell_item);
            subText.setText(R.string.tap_to_sell);
        }

        return openView;
    }

    /**
     * Maps positions around the open row. For example, with 3 sold and 5 items, positions 0-2 are
     * list 0-2, position 3 is the open row and returns null, and position 4 is list index 3.
     */
    @Override
    public final Item getItem(int position) {
        if (position < mSoldCount) {
            return mList.get(position);
        } else if (position == mSoldCount) {
            return null;
        } else {
            return mList.get(position - 1);
        }
    }

    @Override
    public final int getCount() {
        // One extra row for the open slot, so an empty list still yields a count of 1.
        return mList.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * This split must match getItem, since getView relies on it to send the null position to
     * getOpenView.
     */
    @Override
    public final int getItemViewType(int position) {
        if (position < mSoldCount) {
            return VIEW_ITEM;
        } else if (position == mSoldCount) {
            return VIEW_OPEN;
        } else {
            return VIEW_ITEM;
        }
    }

    @Override
    public final int getViewTypeCount() {
        // Must equal the number of distinct VIEW_ constants. Recycling by type means a convertView
        // reaching getOpenView is always an earlier open view.
        return 2;
    }

    @Override
    public boolean hasSlots() {
        return hasSlots;
    }
}
