/*
 * Fills a list with one row per achievement of a given player, choosing the data source once, in
 * the constructor. For the logged-in user it copies the local list from AchievementsManager
 * straight away and shows progress bars; for anyone else it asks the server through ApiFactory and
 * waits for onAchievementsComplete or onError. Both paths replace the list contents, refresh the
 * view and report the new count to the NetworkedAdapterListener. getView reuses row views through
 * a ViewHolder kept in the view's tag.
 */
package net.brisavia.codemon.players.achievements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.UserApi;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.game.achievements.Achievement;
import net.brisavia.codemon.game.achievements.AchievementsManager;
import net.brisavia.codemon.game.achievements.LocalAchievement;
import net.brisavia.codemon.game.achievements.MyAchievement;
import net.brisavia.codemon.ui.CustomProgressBar;
import net.brisavia.codemon.ui.NetworkedAdapterListener;

public class AchievementsAdapter extends BaseAdapter implements UserApi.AchievementListener {

	private LayoutInflater mInflater;
	private NetworkedAdapterListener mListener;
	private boolean mIsLoggedInUser;
	private Context mContext;
	private boolean mDisplayProgress;
	private List<Achievement> mList;
	private CodemonBaseBaseActivity mParent;
	private boolean mFacebookConnected;

	public AchievementsAdapter(Context context, String username, NetworkedAdapterListener listener, CodemonBaseBaseActivity parent) {
		mInflater = LayoutInflater.from(context);
		mListener = listener;
		mContext = context;
		mParent = parent;
		// Exact, case-sensitive string equality decides which of the two modes the adapter runs in
		// for its whole life.
		mIsLoggedInUser = username.equals(ApiFactory.getInstance().getLoggedInUsername());
		// The session state is read only here, so the share icon drawn by getView stays as it was
		// when the adapter was built, even if a session opens later.
		mFacebookConnected = parent.isSessionOpen();
		mList = new ArrayList<Achievement>();
		if (mIsLoggedInUser) {
			mDisplayProgress = true;
			// The local path completes synchronously, so the listener's completion callback fires
			// inside this constructor, before the caller has even received the adapter.
			setLocalAchievements(AchievementsManager.getInstance().getAchievements());
		} else {
			mDisplayProgress = false;
			// The list stays empty (getCount returns 0) until the server answers through
			// onAchievementsComplete or onError.
			ApiFactory.getInstance().getUserAchievements(username, this);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Achievement getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable when the list contents are replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.achievement_item,null);
			Application.setTypefaceToAllTextViews(view);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		Achievement achievement = getItem(position);
		// Every branch sets the visibility of share and codebucks because a recycled row still
		// carries the state of the row it last showed.
		if (achievement.isAchieved()) {
			holder.image.setImageResource(achievement.getAchievedImage());
			if (!mIsLoggedInUser) {
				holder.share.setVisibility(View.GONE);
				holder.codebucks.setVisibility(View.GONE);
			} else {
				// INVISIBLE rather than GONE keeps the reward's space in the layout while hiding
				// it on achieved rows.
				holder.codebucks.setVisibility(View.INVISIBLE);
				holder.share.setVisibility(View.VISIBLE);
				if(mFacebookConnected){
					//facebook
					holder.share.setImageResource(R.drawable.ic_menu_facebook);
				} else{
					//normal share
					holder.share.setImageResource(R.drawable.ic_menu_share);
				}
				// A new listener is attached on each bind, replacing the one left from the row's
				// previous achievement.
				holder.share.setOnClickListener(new ShareClickListener(achievement, mParent));
			}
		} else {
			holder.image.setImageResource(R.drawable.achievement_unachieved);
			holder.share.setVisibility(View.GONE);
			if (!mIsLoggedInUser) {
				holder.codebucks.setVisibility(View.GONE);
			} else {
				holder.codebucks.setVisibility(View.VISIBLE);
				int codebucks = achievement.getCodebucks();
				// For example, a reward of 50 shows as "+50".
				holder.codebucks.setText("+" + String.valueOf(codebucks));
			}
		}
		holder.title.setText(achievement.getTitle());
		holder.description.setText(achievement.getDescription());
		// Progress is drawn only for the logged-in user's unfinished achievements, whose items
		// come from AchievementsManager; the cast below depends on those items being MyAchievement
		// instances.
		if (mDisplayProgress && !achievement.isAchieved()) {
			MyAchievement ma = (MyAchievement)achievement;
			if (ma.hasProgress()) {
				int progress = ma.getProgress(mContext);
				holder.progress.setVisibility(View.VISIBLE);
				holder.progress.setMax(ma.getCompletedCount());
				holder.progress.setValue(progress);
				NumberFormat nf = NumberFormat.getInstance();
				// Both numbers use the default locale's grouping, so progress 1234 of 5000 reads
				// "1,234 / 5,000" in an English locale.
				holder.progress.setText(nf.format(progress) + " / "
						+ nf.format(ma.getCompletedCount()));
			} else {
				holder.progress.setVisibility(View.GONE);
			}
		} else {
			holder.progress.setVisibility(View.GONE);
		}
		return view;
	}

	public class ViewHolder {

		public ImageView image;
		public TextView title;
		public TextView description;
		private CustomProgressBar progress;
		public ImageView share;
		private TextView codebucks;

		public ViewHolder(View view) {
			image = (ImageView)view.findViewById(R.id.achievementImage);
			title = (TextView)view.findViewById(R.id.achievementText);
			description = (TextView)view.findViewById(R.id.achievementSubText);
			progress = (CustomProgressBar)view.findViewById(R.id.achievementProgress);
			share = (ImageView)view.findViewById(R.id.facebookShare);
			codebucks = (TextView)view.findViewById(R.id.achievementCodebucks);
		}
	}

	@Override
	public void onError(String message) {
		mListener.onError(message);
	}

	@Override
	public void onAchievementsComplete(List<Achievement> achievements) {
		// The same list object is cleared and refilled rather than replaced, so mList stays the
		// instance the adapter reads from.
		mList.clear();
		mList.addAll(achievements);
		notifyDataSetChanged();
		mListener.onNetworkOperationCompleted(mList.size());
	}

	private void setLocalAchievements(List<LocalAchievement> achievements) {
		mList.clear();
		mList.addAll(achievements);
		notifyDataSetChanged();
		mListener.onNetworkOperationCompleted(mList.size());
	}
}
