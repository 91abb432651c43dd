/*
 * Fills a list with online challenges for one level arena, and supplies the row binding that
 * PlayerChallengesAdapter also reuses. reload clears the rows and calls makeApiCall, which either
 * asks the remote API for challenges with this adapter as the callback, or tells the listener the
 * arena is locked. onOnlineChallengesReady swaps in the returned list on the UI thread and reports
 * its size. getView then binds each row through a ChallengeEntryViewHolder stored as the row's
 * tag, and subclasses change only which request makeApiCall sends.
 */
package net.brisavia.codemon.challenges.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.BattlesApi;
import net.brisavia.codemon.api.CodeMonRemoteApi;
import net.brisavia.codemon.dao.CodemonDao;
import net.brisavia.codemon.game.Challenge;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.ui.RemoteImageView;
import net.brisavia.codemon.util.CodemonUtils;
import net.brisavia.codemon.util.UserUtils;

public class OnlineChallengesAdapter extends BaseAdapter implements BattlesApi.ChallengesQueryListener {
	protected Activity mActivity;
	protected LayoutInflater mInflater;
	protected List<Challenge> mList = new ArrayList<Challenge>();
	private String myUser;
	private ChallengesAdapterListener mListener;
	/**
	 * Applied only to the image of the user's own mystery challenges, so they look different from
	 * normal ones; it is built once in the static block below and shared by every row.
	 */
	protected static final ColorMatrixColorFilter sBlackAndWhiteColorFilter;
	/**
	 * Arena index from the caller; the -1 passed by the two-argument constructor falls to the
	 * default case of getMinLevel and getMaxLevel, giving the full 1 to 100 range.
	 */
	private int mArenaPos;

	static {
		ColorMatrix ma = new ColorMatrix(new float[] { 0.5f, 0.5f, 0.5f, 0.f, 0.f, 0.5f, 0.5f, 0.5f, 0.f, 0.f, 0.5f, 0.5f,
				0.5f, 0.f, 0.f, 0.f, 0.f, 0.f, 1.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 1.f, 0.f });
		sBlackAndWhiteColorFilter = new ColorMatrixColorFilter(ma);
	}

	public OnlineChallengesAdapter(Activity activity, ChallengesAdapterListener listener) {
		this(activity, listener, -1);
	}

	public OnlineChallengesAdapter(Activity activity, ChallengesAdapterListener listener, int arenaPos) {
		super();
		this.mActivity = activity;
		this.mInflater = LayoutInflater.from(activity);
		this.myUser = ApiFactory.getInstance().getLoggedInUsername();
		this.mListener = listener;
		this.mArenaPos = arenaPos;
	}

	protected void makeApiCall() {
		int minLevel = getMinLevel(mArenaPos);
		int maxLevel = getMaxLevel(mArenaPos);

		// The local store is checked first: if the user has no codemon in the arena's range, no
		// request is sent and the listener gets onArenaLocked, so after reload the list stays
		// empty.
		boolean hasCodemons = CodemonDao.hasCodemonsOfLevelRange(mActivity, minLevel, maxLevel);

		if (hasCodemons) {
			HashSet<Integer> levels = CodemonDao.getAcceptableChallengeLevels(mActivity, -1);
			CodeMonRemoteApi mApi = ApiFactory.getInstance();
			mApi.getOnlineChallenges(levels, getMinLevel(mArenaPos), getMaxLevel(mArenaPos), this);
		} else {
			mListener.onArenaLocked();
		}
	}

	/**
	 * Lowest level for each arena: 0, 1, 2 and 3 give 1, 6, 26 and 51, and any other index gives
	 * 1; paired with getMaxLevel, the ranges are 1-5, 6-25, 26-50 and 51-100.
	 */
	private int getMinLevel(int arenaPos) {

		int level = 1;
		switch (arenaPos) {
		case 0:
			level = 1;
			break;
		case 1:
			level = 6;
			break;
		case 2:
			level = 26;
			break;
		case 3:
			level = 51;
			break;
		default:
			break;
		}
		return level;
	}

	/**
	 * Index 3 and unknown indexes keep the initial 100, so arena 3 has no separate cap.
	 */
	private int getMaxLevel(int arenaPos) {
		int level = 100;
		switch (arenaPos) {
		case 0:
			level = 5;
			break;
		case 1:
			level = 25;
			break;
		case 2:
			level = 50;
			break;
		case 3:
			break;
		default:
			break;
		}
		return level;
	}

	@Override
	public int getCount() {
		return this.mList.size();
	}

	@Override
	public Challenge getItem(int position) {
		// Positions past the end return null, which the static getView checks before binding.
		return position < this.mList.size() ? this.mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position < this.mList.size() ? this.mList.get(position).getId() : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent, mInflater, this, mActivity, mListener, this.myUser);
	}

	/**
	 * Shared row builder, also called by PlayerChallengesAdapter with itself as the adapter, so
	 * the item comes from that adapter's own getItem mapping. A recycled convertView must carry a
	 * ChallengeEntryViewHolder tag, which means it was inflated here; callers that have other
	 * kinds of rows keep them apart through view types.
	 */
	public static View getView(final int position, View convertView, ViewGroup parent,
			LayoutInflater inflater, BaseAdapter adapter, Context context,
			ChallengesAdapterListener listener, String myUserName) {
		ChallengeEntryViewHolder holder = null;
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.challenge_open_list_item, null);
			holder = new ChallengeEntryViewHolder(view, adapter);
			view.setTag(holder);
			Application.setTypefaceToAllTextViews(view);
		} else {
			holder = (ChallengeEntryViewHolder) convertView.getTag();
		}
		Challenge challenge = (Challenge) adapter.getItem(position);
		if (challenge != null) {
			holder.setChallengeInfo(challenge, context, myUserName, position, listener);
		}
		return view;
	}

	public static class ChallengeEntryViewHolder {
		private ImageView codemonImage;
		private TextView codemonName;
		private TextView codemonLevel;
		private ImageView spellMarker;
		TextView targetName;
		RemoteImageView profilePic;
		private View resolvedStamp;
		private View mRoot;

		public ChallengeEntryViewHolder(View view, BaseAdapter adapter) {
			this.codemonImage = (ImageView) view.findViewById(R.id.codemonImage);
			this.codemonName = (TextView) view.findViewById(R.id.codemonName);
			this.codemonLevel = (TextView) view.findViewById(R.id.codemonLevel);
			this.spellMarker = (ImageView) view.findViewById(R.id.spellMarker);
			this.targetName = (TextView) view.findViewById(R.id.targetName);
			this.profilePic = (RemoteImageView) view.findViewById(R.id.targetProfilePic);
			profilePic.configure(R.drawable.profile_default, R.drawable.profile_default);
			this.resolvedStamp = view.findViewById(R.id.challenge_resolved_stamp);
			mRoot = view;
		}

		/**
		 * Rows are recycled, so the spell marker, stamp, color filter and target visibility are
		 * set on every call instead of being assumed. The challenger and its owner must be
		 * non-null.
		 */
		public void setChallengeInfo(Challenge challenge, final Context context, String myUserName, final int position,
				final ChallengesAdapterListener listener) {
			spellMarker.setVisibility(View.INVISIBLE);
			if (challenge.isOpen()) {
				resolvedStamp.setVisibility(View.GONE);
			} else {
				resolvedStamp.setVisibility(View.VISIBLE);
			}
			Codemon codemon = null;

			codemon = challenge.getChallenger();

			codemonLevel.setText(context.getString(R.string.description_level) + codemon.getLevel());
			if (codemon.isEpic()) {
				codemonName.setTextColor(context.getResources().getColor(R.color.gold));
				mRoot.setBackgroundResource(R.drawable.background_epic);
			} else {
				codemonName.setTextColor(context.getResources().getColor(R.color.black));
				mRoot.setBackgroundResource(R.drawable.button_background);
			}

			// For the user's own challenge, the real race name and image are always shown, plus
			// the target user's name and picture when a target was named; a mystery one gets the
			// black-and-white filter instead of being hidden.
			if (codemon.getOwner().equals(myUserName)) {
				codemonName.setText(CodemonUtils.getRaceName(context, codemon));
				codemonImage.setImageBitmap(codemon.getImageBitmap());
				if (challenge.isMystery()) {
					codemonImage.setColorFilter(sBlackAndWhiteColorFilter);
				} else {
					codemonImage.setColorFilter(null);
				}
				final String userName = codemon.getChallengeTarget();
				if (userName != null && userName.length() > 0) {
					final long targetId = codemon.getChallengeTargetId();
					targetName.setVisibility(View.VISIBLE);
					profilePic.setVisibility(View.VISIBLE);
					targetName.setText(userName);
					profilePic.loadURI(UserUtils.createPicUrl(targetId));
					profilePic.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							listener.onPlayerIconClicked(position, userName, targetId);
						}
					});
				} else {
					targetName.setVisibility(View.INVISIBLE);
					profilePic.setVisibility(View.INVISIBLE);
				}
				// The marker was hidden at the top, so it shows only here, for the user's own
				// codemon that holds a scroll.
				if (codemon.hasScroll()) {
					spellMarker.setVisibility(View.VISIBLE);
				}
			} else {
				// For someone else's challenge, a mystery one hides the codemon behind a
				// placeholder image and name, and kid-safe mode hides the owner's name and
				// picture.
				codemonImage.setColorFilter(null);
				if (challenge.isMystery()) {
					codemonImage.setImageResource(R.drawable.mistery_battle);
					codemonName.setText(R.string.unknown_codemon_name);
				} else {
					codemonImage.setImageBitmap(codemon.getImageBitmap());
					codemonName.setText(CodemonUtils.getRaceName(context, codemon));

				}
				if (Application.getKidSafe()) {
					profilePic.setVisibility(View.INVISIBLE);
					targetName.setVisibility(View.INVISIBLE);
				} else {
					targetName.setVisibility(View.VISIBLE);
					profilePic.setVisibility(View.VISIBLE);
					final String userName = challenge.getChallenger().getOwner();
					final long userId = challenge.getChallenger().getOwnerId();
					targetName.setText(userName);
					profilePic.loadURI(UserUtils.createPicUrl(userId));
					profilePic.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							listener.onPlayerIconClicked(position, userName, userId);
						}
					});
				}
			}
		}
	}

	@Override
	public void onOnlineChallengesReady(final List<Challenge> challenges) {
		// The callback may arrive off the UI thread, and the adapter's data must change on that
		// thread together with notifyDataSetChanged. The returned list is stored by reference.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mList = challenges;
				notifyDataSetChanged();
				mListener.onListRetrieved(mList.size());
			}
		});
	}

	@Override
	public void onError(String string) {
		mListener.onError(string);
		notifyDataSetChanged();
	}

	/**
	 * Clears and invalidates first, so the old challenges are not shown while the new request is
	 * pending.
	 */
	public void reload() {
		mList.clear();
		notifyDataSetInvalidated();
		makeApiCall();
	}

}
