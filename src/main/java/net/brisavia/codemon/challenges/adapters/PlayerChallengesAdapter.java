/*
 * Lists the logged-in user's own challenges, read from the local store, together with rows for
 * creating new ones. loadChallengesFromServer asks the remote API; both the success and the error
 * callback end in onOnlineChallengesReady, which ignores its argument, rereads BattlesDao, sorts
 * the list, counts resolved and mystery entries, and reports totals to the listeners. Rows run as
 * resolved challenges, then a normal create row, then a mystery create row when the user owns
 * mystery codeboxes, then the open challenges. getItemViewType, getItem and getItemId all rely on
 * that layout.
 */
package net.brisavia.codemon.challenges.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.BattlesApi;
import net.brisavia.codemon.dao.BattlesDao;
import net.brisavia.codemon.game.Challenge;

public class PlayerChallengesAdapter extends BaseAdapter implements BattlesApi.ChallengesQueryListener {

	public interface CounterListener {
		void onResolvedCounterReceived(int count);
	}

	private List<Challenge> mList = new ArrayList<Challenge>();
	private Context mContext;
	private ChallengesAdapterListener mListener;

	private static final int VIEW_CHALLENGE = 0;
	private static final int VIEW_OPEN = 1;
	private static final int VIEW_OPEN_MYSTERY = 2;
	private LayoutInflater mInflater;
	/**
	 * Number of challenges that are not open; since the comparator sorts them first, it is also
	 * the position of the normal create row.
	 */
	private int mAcceptedCount;
	private CounterListener mCounterListener;
	private int mNumUsedMisteryCodeboxes;
	private int mNumUsedNormalCodeboxes;
	private String myUser;
	/**
	 * Set only at construction, so getCount, getViewTypeCount and the position offset stay
	 * consistent even if the mystery codebox count changes later.
	 */
	private boolean mHasMysteryCodeboxes;

	public PlayerChallengesAdapter(Activity activity, ChallengesAdapterListener listener) {
		super();
		this.mContext = activity;
		this.mListener = listener;
		this.mInflater = LayoutInflater.from(activity);
		this.myUser = ApiFactory.getInstance().getLoggedInUsername();
		mHasMysteryCodeboxes = ApiFactory.getInstance().getLoggedInUser().getNumMysteryCodeboxes() > 0;
	}

	@Override
	public void onOnlineChallengesReady(List<Challenge> challenges) {
		mList = BattlesDao.getMyChallenges(mContext);
		Collections.sort(mList, new ChallengeComparator());
		mAcceptedCount = 0;
		mNumUsedMisteryCodeboxes = 0;
		mNumUsedNormalCodeboxes = 0;
		for (int i = 0; i < mList.size(); i++) {
			if (!mList.get(i).isOpen()) {
				mAcceptedCount++;
			}
			if (mList.get(i).isMystery()) {
				mNumUsedMisteryCodeboxes++;
			} else {
				mNumUsedNormalCodeboxes++;
			}
		}
		notifyDataSetChanged();
		if (mCounterListener != null) {
			mCounterListener.onResolvedCounterReceived(mAcceptedCount);
		}
		// The reported count includes the one or two create rows, matching getCount.
		mListener.onListRetrieved(mList.size() + (mHasMysteryCodeboxes ? 2 : 1));
	}

	public class ChallengeComparator implements Comparator<Challenge> {

		@Override
		public int compare(Challenge lhs, Challenge rhs) {

			int tmp = 0;

			// Open challenges compare greater, so resolved ones sort first, which getItemViewType
			// depends on. Within each group, higher challenger XP comes first, then the larger
			// challenge id.
			if (lhs.isOpen() && !rhs.isOpen()) {
				tmp = 1;
			} else if (!lhs.isOpen() && rhs.isOpen()) {
				tmp = -1;
			} else {
				tmp = rhs.getChallenger().getXp() - lhs.getChallenger().getXp();
				if (tmp == 0) {
					tmp = rhs.getChallengeId().compareTo(lhs.getChallengeId());
				}
			}

			return tmp;
		}

	}

	@Override
	public int getCount() {
		return this.mList.size() + (mHasMysteryCodeboxes ? 2 : 1);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Challenge rows go through the shared OnlineChallengesAdapter binder, which expects a
		// holder tag on recycled views; keeping the create rows as separate view types stops them
		// from being recycled into it.
		return getItemViewType(position) == VIEW_CHALLENGE ? OnlineChallengesAdapter.getView(position, convertView,
				parent, mInflater, this, mContext, mListener, this.myUser) : getItemViewType(position) == VIEW_OPEN_MYSTERY ? getOpenChallengeMisteryView(position, convertView)
						: getOpenChallengeView(position, convertView);
	}

	private View getOpenChallengeMisteryView(int position, View convertView) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.open_challenge_item, null);
			Application.setTypefaceToAllTextViews(view);
		}
		TextView tv = (TextView) view.findViewById(R.id.openChallengeMain);
		TextView subtext = (TextView) view.findViewById(R.id.openChallengeSubtext);
		// Only the mystery row sets this image; because the two create rows are different view
		// types, the normal row never receives a recycled view that carries it.
		ImageView challengerImage = (ImageView) view.findViewById(R.id.challengerImage);
		challengerImage.setImageResource(R.drawable.mistery_codebox);
		if (!hasMysterySlots()) {
			tv.setText(R.string.no_more_codeboxes);
			subtext.setText(R.string.buy_more_mistery_codeboxes);
		} else {
			// Remaining mystery codeboxes are those owned minus those used by listed challenges: 3
			// owned and 1 used shows 2.
			tv.setText(String.format(mContext.getString(R.string.challenge_create_mystery_title), ApiFactory
					.getInstance().getLoggedInUser().getNumMysteryCodeboxes()
					- mNumUsedMisteryCodeboxes));
			subtext.setText(R.string.challenge_create_text);
		}
		return view;
	}

	private View getOpenChallengeView(int position, View convertView) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.open_challenge_item, null);
			Application.setTypefaceToAllTextViews(view);
		}
		TextView tv = (TextView) view.findViewById(R.id.openChallengeMain);
		TextView subtext = (TextView) view.findViewById(R.id.openChallengeSubtext);
		if (!hasNormalSlots()) {
			tv.setText(R.string.no_more_codeboxes);
			subtext.setText(R.string.buy_more_codeboxes);
		} else {
			tv.setText(String.format(mContext.getString(R.string.challenge_create_title), ApiFactory.getInstance()
					.getLoggedInUser().getNumNormalCodeboxes()
					- mNumUsedNormalCodeboxes));
			subtext.setText(R.string.challenge_create_text);
		}
		return view;
	}

	@Override
	public int getItemViewType(int position) {
		// With 2 resolved and 3 open challenges plus mystery codeboxes, positions 0-1 are
		// challenges, 2 is the normal create row, 3 is the mystery create row and 4-6 are the open
		// challenges.
		if (position < mAcceptedCount) {
			return VIEW_CHALLENGE;
		} else if (position == mAcceptedCount) {
			return VIEW_OPEN;
		} else {
			if (mHasMysteryCodeboxes && position == mAcceptedCount + 1) {
				return VIEW_OPEN_MYSTERY;
			}
		}

		return VIEW_CHALLENGE;
	}

	@Override
	public int getViewTypeCount() {
		return mHasMysteryCodeboxes ? 3 : 2;
	}

	@Override
	public long getItemId(int position) {
		// Create rows use their position as the id. Open challenges after them are shifted back by
		// 1 or 2 to index mList, so position 4 in the example above maps to index 2.
		return getItemViewType(position) == VIEW_CHALLENGE ? position < mAcceptedCount ? mList.get(position).getId()
				: mList.get(position - (mHasMysteryCodeboxes ? 2 : 1)).getId() : position;
	}

	@Override
	public Challenge getItem(int position) {
		return getItemViewType(position) == VIEW_CHALLENGE ? position < mAcceptedCount ? mList.get(position) : mList
				.get(position - (mHasMysteryCodeboxes ? 2 : 1)) : null;
	}

	public void setOnResolvedCounterListener(CounterListener counterListener) {
		this.mCounterListener = counterListener;
	}

	@Override
	public void onError(String string) {
		mListener.onError(string);
		// After the error is reported, the list falls back to the locally stored challenges so it
		// still fills.
		onOnlineChallengesReady(null);
	}

	public void loadChallengesFromServer() {
		ApiFactory.getInstance().getMyOpenChallenges(this);
	}

	public void reloadFromLocal() {
		onOnlineChallengesReady(null);
	}

	public boolean hasNormalSlots() {

		// The right side is the number of non-mystery challenges: 3 normal codeboxes with 5 listed
		// challenges, 2 of them mystery, gives 3 > 3, so no slot is left.
		return ApiFactory.getInstance().getLoggedInUser().getNumNormalCodeboxes() > mList.size()
				- mNumUsedMisteryCodeboxes;
	}

	public boolean hasMysterySlots() {
		return (ApiFactory.getInstance().getLoggedInUser().getNumMysteryCodeboxes() > mNumUsedMisteryCodeboxes);
	}

	/**
	 * True only at the normal create row's position.
	 */
	public boolean isNormalCodebox(int position) {
		return getItemViewType(position) == VIEW_OPEN;
	}

}
