/*
 * Shows codemon rows in a list from a database cursor that is loaded off the UI thread. The
 * filter, sort, availability and text settings live in fields. setFilterParams stores its filter
 * values and calls requery at once, while the sort, availability and text setters only store their
 * value, which takes effect at the next requery. requery closes the current cursor, runs the DAO
 * query in an AsyncTask, then swaps in the new cursor and reports the row count to the listener.
 * getView reuses row views through CodemonListViewHolder, which binds one Codemon's values to the
 * row widgets.
 */
package net.brisavia.codemon;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.brisavia.codemon.dao.CodemonDao;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.ui.CustomProgressBar;
import net.brisavia.codemon.ui.NetworkedAdapterListener;
import net.brisavia.codemon.ui.SortTypesAdapter.SortType;

public class CodemonAdapter extends BaseAdapter {

	private Context mContext;
	private NetworkedAdapterListener mListener;
	private LayoutInflater mInflater;

	/**
	 * Owned by this adapter: it is replaced and closed only in requery and its onPostExecute, and
	 * it stays null until the first query finishes.
	 */
	private Cursor mCursor;

	// filtering
	private int mMinLevel;
	private int mMaxLevel;
	private int mPrimary;
	private int mSecondary;
	private boolean mShowOnlyEpics;
	private boolean mSearchPuresOnly;
	private SearchMode mSearchMode;
	private int mRemovePureElement;

	// availability, sorting and text filter
	private boolean mHideUnavailable = false;
	private SortType mSortingType = SortType.XpDesc;
	private String mFilterString = "";

	public CodemonAdapter(Context context, NetworkedAdapterListener listener,
			SortType sortType) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mListener = listener;
		mSortingType = sortType;
	}

	@Override
	public int getCount() {
		// A null or closed cursor counts as empty, so the list shows no rows between the close in
		// requery and the arrival of the new cursor.
		return mCursor != null && !mCursor.isClosed() ? mCursor.getCount() : 0;
	}

	@Override
	public Codemon getItem(int position) {
		Codemon codemon = null;
		if (mCursor != null && !mCursor.isClosed()) {
			// Moves the shared cursor to the row and lets Codemon read the columns at that
			// position, so each call builds a new Codemon; with no open cursor the result is null.
			mCursor.moveToPosition(position);
			codemon = Codemon.loadFromCurrentCursor(mCursor, mContext);
		}
		return codemon;
	}

	@Override
	public long getItemId(int position) {
		// Parses the codemon's string id as a long, for example "42" gives 42.
		return Long.parseLong(getItem(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CodemonListViewHolder holder;

		View resultView = convertView;

		// A recycled view already carries its holder as its tag, so inflating, looking up widgets
		// and setting the typeface happen once per row view.
		if (convertView == null) {
			resultView = mInflater.inflate(R.layout.codemon_list_item, null);
			holder = new CodemonListViewHolder(resultView);
			resultView.setTag(holder);

			Application.setTypefaceToAllTextViews(resultView);
		} else {
			holder = (CodemonListViewHolder) convertView.getTag();
		}

		Codemon codemon = getItem(position);

		holder.setValues(codemon);

		return resultView;
	}

	public synchronized void requery() {
		// close old cursor here...
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
			// Invalidating right after the close tells the list its data is gone, so it stops
			// reading the closed cursor until onPostExecute hands in the new one.
			notifyDataSetInvalidated();
		}

		new AsyncTask<Void, Void, Cursor>() {

			@Override
			protected Cursor doInBackground(Void... params) {
				// Runs on a background thread and reads the filter fields as they are when the
				// task runs, so a setter called before this point still changes the query.
				return CodemonDao.getCursorByFilter(mContext, mMinLevel,
						mMaxLevel, mPrimary, mSecondary, mSortingType,
						mHideUnavailable, mShowOnlyEpics, mFilterString,
						mSearchPuresOnly, mSearchMode, mRemovePureElement);
			}

			@Override
			protected void onPostExecute(Cursor result) {
				super.onPostExecute(result);

				// Closes whatever cursor is current unless it is this result; if two requery calls
				// overlap, the first result becomes current and the second one closes it here.
				if (mCursor != null && mCursor != result && !mCursor.isClosed()) {
					mCursor.close();
				}
				mCursor = result;
				CodemonAdapter.this.notifyDataSetInvalidated();
				// Reports the new row count, which is 0 if the query returned null.
				mListener.onNetworkOperationCompleted(getCount());
			}

		}.execute();

	}

	/**
	 * Stores all eight filter values and requeries at once, unlike the three setters below, which
	 * wait for the next requery.
	 */
	public void setFilterParams(int minLvl, int maxLvl, int primary,
			int secondary, boolean showEpics, boolean searchPuresOnly,
			SearchMode searchMode, int removePureElement) {
		this.mMinLevel = minLvl;
		this.mMaxLevel = maxLvl;
		this.mPrimary = primary;
		this.mSecondary = secondary;
		this.mShowOnlyEpics = showEpics;
		this.mSearchPuresOnly = searchPuresOnly;
		this.mSearchMode = searchMode;
		this.mRemovePureElement = removePureElement;

		requery();
	}

	public void setShowAvailable(boolean available) {
		// The argument is stored as the hide-unavailable flag passed to the query; it takes effect
		// only at the next requery.
		mHideUnavailable = available;
	}

	public void setSortingType(SortType sortType) {
		// Takes effect only at the next requery.
		this.mSortingType = sortType;
	}

	public void setFilterString(String filterString) {
		// Takes effect only at the next requery; the default is an empty string.
		mFilterString = filterString;
	}

	public Cursor getCursor() {
		return mCursor;
	}

	/**
	 * Caches the widget lookups of one row view so a recycled row is bound without calling
	 * findViewById again.
	 */
	public static class CodemonListViewHolder {

		private ImageView image;
		private TextView name;
		private TextView level;
		private TextView attacks;
		private TextView damage;
		private CustomProgressBar xp;
		private CustomProgressBar hp;
		private View mMainView;
		private View blessed;
		private ImageView status;

		private Context mContext;

		/**
		 * Both colors are read once from the first holder's resources and then shared by every
		 * holder; 0 means they are not loaded yet.
		 */
		private static int sEpicColor = 0;
		private static int sNormalColor;

		public CodemonListViewHolder(View root) {
			if (sEpicColor == 0) {
				sEpicColor = root.getContext().getResources()
						.getColor(R.color.gold);
				sNormalColor = root.getContext().getResources()
						.getColor(R.color.black);
			}
			// The background goes on mainCodemonListLayout, whether that is the root itself or a
			// child of it, and falls back to the root when no such view is found.
			mMainView = root.getId() == R.id.mainCodemonListLayout ? root : root
					.findViewById(R.id.mainCodemonListLayout);
			if (mMainView == null) {
				mMainView = root;
			}

			image = (ImageView) root.findViewById(R.id.codemonImage);
			name = (TextView) root.findViewById(R.id.codemonName);
			level = (TextView) root.findViewById(R.id.codemonLevel);
			attacks = (TextView) root.findViewById(R.id.codemonAttacks);
			damage = (TextView) root.findViewById(R.id.codemonDamage);
			blessed = root.findViewById(R.id.codemonIsBlessed);
			status = (ImageView) root.findViewById(R.id.codemonStatus);
			xp = (CustomProgressBar) root.findViewById(R.id.codemonXp);
			xp.setProgressBarDrawableResId(R.drawable.progressbar_bar_xp);
			xp.setDrawableResId(R.drawable.icon_xp);
			hp = (CustomProgressBar) root.findViewById(R.id.codemonHp);
			hp.setProgressBarDrawableResId(R.drawable.progressbar_bar_hp);
			hp.setDrawableResId(R.drawable.icon_heart);

			mContext = root.getContext();
		}

		public void setValues(Codemon codemon) {

			// A null codemon leaves the row showing whatever it showed before.
			if (codemon != null) {
				if (codemon.isEpic()) {
					mMainView.setBackgroundResource(R.drawable.background_epic);
					name.setTextColor(sEpicColor);
				} else {
					mMainView.setBackgroundResource(R.drawable.button_background);
					name.setTextColor(sNormalColor);
				}
				image.setImageBitmap(codemon.getImageBitmap());
				name.setText(codemon.getName());
				level.setText(getString(R.string.description_level) + " "
						+ codemon.getLevel());
				damage.setText(getString(R.string.description_damage) + " "
						+ codemon.getMinDamage() + "-" + codemon.getMaxDamage());
				attacks.setText(getString(R.string.description_attacks) + " "
						+ codemon.getNumAttacks());
				blessed.setVisibility(codemon.isBlessed() ? View.VISIBLE
						: View.INVISIBLE);

				// set status icon
				if (codemon.isOnChallenge()) {
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.icon_on_challenge);
				} else if (codemon.isBeingSold()) {
					status.setVisibility(View.VISIBLE);
					status.setImageResource(R.drawable.icon_on_sale);
				} else {
					status.setVisibility(View.INVISIBLE);
				}

				// if reached top level show special message
				if (codemon.getLevel() == 100) {
					xp.setProgress(100);
					xp.setText(getString(R.string.top_level_reached));
				} else {
					xp.setProgress(codemon.getXpOfCurrentLevelInPercent());
					// Both XP values are integer-divided by 100, for example xp 1250 and level-up
					// 3000 show as "XP: 12/30".
					xp.setText("XP: " + (codemon.getXp() / 100) + "/"
							+ (codemon.getXpForLevelUp() / 100));
				}

				int maxHp;
				float currentHp;
				maxHp = codemon.getMaxLife();
				currentHp = codemon.getCurrentLife();
				// currentHp is a float, so the percentage is computed in float and then truncated,
				// for example 30 of 120 gives 25.
				hp.setProgress((int) (currentHp * 100 / maxHp));
				hp.setText("HP: " + codemon.getCurrentLife() + "/"
						+ codemon.getMaxLife());
			}
		}

		private String getString(int resId) {
			return mContext.getString(resId);
		}

		public void hideStatus() {
			status.setVisibility(View.INVISIBLE);
		}

	}
}
