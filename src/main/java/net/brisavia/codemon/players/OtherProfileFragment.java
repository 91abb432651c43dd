/*
 * Shows another player's profile and lets the viewer befriend, unfriend, block, unblock or message
 * that player. The view is first filled from the launching intent's name and id with loading
 * placeholders, then one user lookup fills it in through setUserData. Friendship is read from the
 * local FriendsDao, while foe status comes from the server's relation and the block calls. Every
 * server action shows a progress dialog, updates that state on success, and invalidates the
 * options menu so onCreateOptionsMenu rebuilds the items from the new state.
 */
package net.brisavia.codemon.players;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.OtherProfileChallengesActivity;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.api.OtherUserListener;
import net.brisavia.codemon.dao.FriendsDao;
import net.brisavia.codemon.game.BasicUserInfo;
import net.brisavia.codemon.game.User;
import net.brisavia.codemon.messaging.SendMessageActivity;
import net.brisavia.codemon.players.achievements.PlayerAchievementsActivity;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.RemoteImageView;
import net.brisavia.codemon.ui.dialogs.MyProgressDialog;
import net.brisavia.codemon.util.UserUtils;

public class OtherProfileFragment extends ProfileBaseFragment implements
		View.OnClickListener {

	/**
	 * Taken from the intent first, then replaced by the server's username; also the key for friend
	 * lookups and the friend and foe calls.
	 */
	private String mUserName;
	/**
	 * Set from the loaded user's relation and flipped by a successful block or unblock.
	 */
	private boolean mIsFoe = false;
	/**
	 * Zero when the intent carries no id; replaced by the loaded user's id.
	 */
	private long mUserId;
	/**
	 * Stays null until the user lookup succeeds; isFoe and the menu treat null as "not loaded
	 * yet".
	 */
	private User mUser;

	@Override
	protected int getLayoutResId() {
		return (R.layout.profile_other);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.profile_other, menu);

		// Before the user is loaded, a locally known friend keeps the message item. Otherwise the
		// final else branch hides it again, so an unloaded non-friend shows no items.
		if (mUser == null) {
			menu.findItem(R.id.menu_profile_message).setVisible(true);
		}

		menu.findItem(R.id.menu_profile_add_friend).setVisible(false);
		menu.findItem(R.id.menu_profile_remove_friend).setVisible(false);
		menu.findItem(R.id.menu_profile_block).setVisible(false);
		menu.findItem(R.id.menu_profile_unblock).setVisible(false);
		// The friend check comes first. Once loaded, a friend gets remove-friend, a foe gets
		// unblock with no messaging, and anyone else gets add-friend and block.
		if (isFriend()) {
			menu.findItem(R.id.menu_profile_remove_friend).setVisible(true);
		} else if (isFoe()) {
			menu.findItem(R.id.menu_profile_message).setVisible(false);
			menu.findItem(R.id.menu_profile_unblock).setVisible(true);
		} else {
			if (mUser != null) {
				menu.findItem(R.id.menu_profile_add_friend).setVisible(true);
				menu.findItem(R.id.menu_profile_block).setVisible(true);
			} else {
				menu.findItem(R.id.menu_profile_message).setVisible(false);
			}
		}
	}

	private boolean isFoe() {
		// False until mUser is loaded, so block state never drives the menu or icon before the
		// profile arrives.
		return (mUser != null) && mIsFoe;
	}

	private boolean isFriend() {
		return FriendsDao.isFriend(getContext(), mUserName);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The sound plays for any selected item, including ones this switch does not handle.
		SoundManager.playSound(GameEvent.Select);
		switch (item.getItemId()) {
		case R.id.menu_profile_add_friend:
			addAsFriend();
			break;
		case R.id.menu_profile_remove_friend:
			removeFromFriends();
			break;
		case R.id.menu_profile_block:
			blockUser();
			break;
		case R.id.menu_profile_unblock:
			unblockUser();
			break;
		case R.id.menu_profile_message:
			openSendMessageActivity(mUserName);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void unblockUser() {
		final MyProgressDialog dialog = new MyProgressDialog(getActivity(),
				R.string.unblocking_player);
		dialog.show(this);

		ApiFactory.getInstance().foeDelete(mUserName, new GenericListener<Void>() {
			@Override
			public void onError(String message) {
				Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}

			@Override
			public void onOperationCompleted(Void result) {
				Toast.makeText(getContext(), getString(R.string.player_unblocked), Toast.LENGTH_SHORT)
						.show();
				// Clearing the flag before invalidating means the rebuilt menu drops unblock and
				// offers add-friend and block again.
				mIsFoe = false;
				getActivity().supportInvalidateOptionsMenu();

				dialog.dismiss();
			}
		});
	}

	private void blockUser() {
		final MyProgressDialog dialog = new MyProgressDialog(getActivity(),
				R.string.blocking_player);
		dialog.show(this);

		ApiFactory.getInstance().foeAdd(mUserName, new GenericListener<BasicUserInfo>() {
			@Override
			public void onError(String message) {
				Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}

			@Override
			public void onOperationCompleted(BasicUserInfo result) {
				Toast.makeText(getContext(), getString(R.string.player_blocked), Toast.LENGTH_SHORT)
						.show();
				// The rebuilt menu then shows unblock and hides messaging, since isFoe is now
				// true.
				mIsFoe = true;
				getActivity().supportInvalidateOptionsMenu();

				dialog.dismiss();
			}

		});
	}

	protected void removeFromFriends() {
		final MyProgressDialog dialog = new MyProgressDialog(getActivity(),
				R.string.removing_friend);
		dialog.show(this);

		ApiFactory.getInstance().friendsDelete(mUserName, new GenericListener<Void>() {
			@Override
			public void onError(String message) {
				Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}

			@Override
			public void onOperationCompleted(Void result) {
				Toast.makeText(getContext(), getString(R.string.friend_removed_notification), Toast.LENGTH_SHORT)
						.show();
				// isFriend reads FriendsDao, so the local row must go before the menu is rebuilt,
				// or remove-friend would still show.
				FriendsDao.deleteFriend(getContext(), mUserName);
				getActivity().supportInvalidateOptionsMenu();

				dialog.dismiss();
			}
		});
	}

	protected void addAsFriend() {
		final MyProgressDialog dialog = new MyProgressDialog(getActivity(), R.string.adding_friend);
		dialog.show(this);

		ApiFactory.getInstance().friendsAdd(mUserName, new GenericListener<List<BasicUserInfo>>() {
			@Override
			public void onError(String message) {
				Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}

			@Override
			public void onOperationCompleted(List<BasicUserInfo> result) {
				Toast.makeText(getContext(), getString(R.string.friend_added_notification), Toast.LENGTH_SHORT)
						.show();

				// Each returned entry is stored locally unless already present. This lets isFriend
				// turn true for this player and the rebuilt menu show remove-friend.
				for (int i = 0; i < result.size(); ++i) {
					FriendsDao.addFriendIfNotPresent(getContext(), result.get(i));
				}
				getActivity().supportInvalidateOptionsMenu();

				dialog.dismiss();
			}
		});
	}

	/**
	 * The recipient extras come from the fields mUserName and mUserId, so the username parameter
	 * does not affect the intent.
	 */
	private void openSendMessageActivity(String userName) {
		final Intent i = new Intent(getContext(), SendMessageActivity.class);
		i.putExtra("extra.string.rcpt.username", mUserName);
		i.putExtra("extra.rcpt.username.long", mUserId);
		startActivity(i);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mUserName = getActivity().getIntent().getStringExtra(OtherProfileActivity.EXTRA_USERNAME);
		// Defaults to 0 when the extra is absent. Any id above 0 enables the early picture load
		// and the lookup by id.
		mUserId = getActivity().getIntent().getLongExtra(OtherProfileActivity.EXTRA_USER_ID, 0l);
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);

		final TextView textView = (TextView) findViewById(R.id.profile_username);
		textView.setText(mUserName);

		if (mUserId > 0) {
			RemoteImageView profilePicView = (RemoteImageView) findViewById(R.id.profileImage);
			profilePicView.loadURI(UserUtils.createPicUrl(mUserId));
		}

		// Both navigation rows get this fragment as their click listener. onClick tells them apart
		// by view id.
		setValuesToEntry(R.id.profile_item_view_challenges, R.drawable.dashboard_challenges,
				getString(R.string.other_profile_view_challenges));
		findViewById(R.id.profile_item_view_challenges).setOnClickListener(this);

		setValuesToEntry(R.id.profile_item_view_achievements, R.drawable.dashboard_awards,
				getString(R.string.other_profile_view_achievements));
		findViewById(R.id.profile_item_view_achievements).setOnClickListener(this);

		// These four statistic rows show a spinner and loading text until setUserData replaces
		// them.
		setValuesToEntry(R.id.profile_item_challenges, R.drawable.progress_spinning,
				getString(R.string.loading));
		setValuesToEntry(R.id.profile_item_scans, R.drawable.progress_spinning, getString(R.string.loading));
		setValuesToEntry(R.id.profile_item_codemons, R.drawable.progress_spinning,
				getString(R.string.loading));
		setValuesToEntry(R.id.profile_item_codemons_arcane, R.drawable.progress_spinning,
				getString(R.string.loading));

		final OtherUserListener theListener = new OtherUserListener() {

			@Override
			public void onUserInfoRetrieved(User user) {
				setUserData(user);
			}

			@Override
			public void onError(String message) {
				// On a failed lookup only a toast is shown. The placeholders stay and mUser stays
				// null.
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			}
		};

		// For example, an intent with id 42 looks up by id, while an intent with only a name (id
		// 0) looks up by username.
		if (mUserId > 0) {
			ApiFactory.getInstance().getUser(mUserId, theListener);
		} else {
			ApiFactory.getInstance().getUser(mUserName, theListener);
		}
	}

	/**
	 * Runs when the user lookup succeeds. If any step throws, the remaining steps are skipped and
	 * the exception is discarded, leaving earlier updates in place.
	 */
	protected void setUserData(User user) {
		mUser = user;
		try {
			// The picture reloads only when the server id differs. For example, a profile opened
			// by name has id 0, so the returned id triggers the first picture load here.
			if (mUserId != user.getUserId()) {
				mUserId = user.getUserId();
				RemoteImageView profilePicView = (RemoteImageView) findViewById(R.id.profileImage);
				profilePicView.loadURI(UserUtils.createPicUrl(mUserId));
			}
			mUserName = user.getUsername();
			// Only the exact relation string "foe" marks a block; any other value, or null, clears
			// it.
			mIsFoe = "foe".equals(user.getRelation());
			final TextView textView = (TextView) findViewById(R.id.profile_username);
			textView.setText(mUserName);

			setValuesToEntry(R.id.profile_item_challenges, R.drawable.versus,
					getChallengesString(user, getContext()));

			setValuesToEntry(R.id.profile_item_scans, R.drawable.dashboard_scan, getScansString(user, getContext()));
			setValuesToEntry(R.id.profile_item_codemons, R.drawable.codemon_critter,
					getCodemonsString(user, getContext()));
			setValuesToEntry(R.id.profile_item_codemons_arcane, R.drawable.codemon_critter_arcane,
					getArcaneCodemonsString(user, getContext()));

			final ImageView relationImageView = (ImageView) findViewById(R.id.profile_relation_icon);
			// A friend icon wins over a blocked icon. With neither relation, the view is removed
			// from layout with GONE.
			if (isFriend()) {
				relationImageView.setImageResource(R.drawable.icon_friend);
				relationImageView.setVisibility(View.VISIBLE);
			} else if (isFoe()) {
				relationImageView.setImageResource(R.drawable.icon_blocked);
				relationImageView.setVisibility(View.VISIBLE);
			} else {
				relationImageView.setVisibility(View.GONE);
			}

			// With mUser and mIsFoe now set, the menu is rebuilt to offer the actions for the
			// loaded relation.
			getActivity().supportInvalidateOptionsMenu();
		} catch (Exception e) {
			// Ignored.
		}
	}

	/**
	 * Each profile row layout must contain profileItemImage, profileItemText and profileBadge. The
	 * badge is always hidden here.
	 */
	private void setValuesToEntry(int layoutId, int imageId, String mainText) {
		View root = findViewById(layoutId);
		ImageView iv = (ImageView) root.findViewById(R.id.profileItemImage);
		iv.setImageResource(imageId);

		TextView tv = (TextView) root.findViewById(R.id.profileItemText);
		tv.setText(mainText);

		TextView badge = (TextView) root.findViewById(R.id.profileBadge);
		badge.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.profile_item_view_challenges:
			Intent i = new Intent(getContext(), OtherProfileChallengesActivity.class);
			i.putExtra("extra.challenges.username", mUserName);
			startActivity(i);
			break;

		case R.id.profile_item_view_achievements:
			// Both targets receive only the username. Their extra keys differ from each other and
			// from the message screen's keys.
			final Intent intent = new Intent(getContext(), PlayerAchievementsActivity.class);
			intent.putExtra("extra.string.username", mUserName);
			startActivity(intent);

		}
	}
}
