/*
 * Screen that opens a new challenge with a chosen Codemon, an optional scroll and an optional
 * target player. onResume takes the Codemon from an intent extra or opens the Codemon picker, and
 * takes the target from intent extras or, later, from the friend picker (request 8). Launch
 * applies the scroll locally, then creates the challenge on the server by target id or by
 * username. On success it records the challenge on the Codemon and finishes with RESULT_OK. The
 * mystery extra raises the picker's minimum level to 6 and is passed to the server.
 */
package net.brisavia.codemon.challenges;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.CodemonAdapter;
import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.BattlesApi;
import net.brisavia.codemon.api.CodeMonRemoteApi;
import net.brisavia.codemon.dao.FriendsDao;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.info.BattleInfo;
import net.brisavia.codemon.players.friends.FriendSelectionBattleActivity;
import net.brisavia.codemon.players.friends.FriendsFragment;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.RemoteImageView;
import net.brisavia.codemon.ui.dialogs.MyProgressDialog;
import net.brisavia.codemon.util.UserUtils;

public class OpenChallengeActivity extends ManageChallengeActivity implements View.OnClickListener,
		BattlesApi.ChallengeListener {

	/**
	 * Read in onResume; a missing id reads as 0, which launch treats as no id target.
	 */
	public static final String EXTRA_TARGET_PLAYER_ID = "extra.target.player.userId.long";
	public static final String EXTRA_TARGET_PLAYER = "extra.target.player.username.string";
	public static final String EXTRA_MYSTERY = "extra.mystery.codebox.boolean";
	private MyProgressDialog myProgress;
	private String mTargetPlayer;
	private long mTargetPlayerId;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.open_challenge);
		// Sets up the empty scroll slot and its click listener before any pick.
		updateScrollDisplay(null);
	}

	@Override
	protected SoundManager.BGMusic getBgMusic() {
		return SoundManager.BGMusic.Codiseum;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Do not reload the data once the activity has been asked to finish.
		if (!mShouldFinish) {
			// Load Codemon from the provider
			// Look for the passed Codemon ID
			final String id = getIntent().getStringExtra("net.brisavia.codemon.id");

			// The intent's id is used only when no Codemon is already held, for example after a
			// restore. With neither, the picker opens and launch stays disabled until
			// updateCodemonDetails receives a Codemon.
			if (mCodemon == null && id != null) {
				mCodemon = Codemon.loadFromProvider(this, Long.parseLong(id));
				findViewById(R.id.challenge_launch).setEnabled(true);
			} else if (mCodemon == null) {
				openCodemonSelectionActivity();
				findViewById(R.id.challenge_launch).setEnabled(false);
			}

			// Check for Target Player
			final String targetPlayer = getIntent().getStringExtra(EXTRA_TARGET_PLAYER);
			final long targetPlayerId = getIntent().getLongExtra(EXTRA_TARGET_PLAYER_ID, 0);

			// A caller-supplied target is fixed; otherwise the target button depends on kid-safe
			// mode and on having friends.
			if (targetPlayer != null && targetPlayer.length() > 0) {
				setTargetPlayer(targetPlayer, targetPlayerId);
			} else {
				if ( Application.getKidSafe()) {
					// UNUSED FOR KIDSAFE
					findViewById(R.id.challenge_select_target).setVisibility(View.GONE);
					findViewById(R.id.challenge_taget_tap_info).setVisibility(View.GONE);
				} else {
					// With no friends, the target button stays visible but disabled and its hint
					// is hidden.
					if ( FriendsDao.getMyFriends(this, "").isEmpty()) {
						findViewById(R.id.challenge_select_target).setVisibility(View.VISIBLE);
						findViewById(R.id.challenge_select_target).setEnabled(false);
						findViewById(R.id.challenge_taget_tap_info).setVisibility(View.GONE);
					}
				}
			}

			// mCodemon can still be null here while the picker is open; updateCodemonDetails then
			// hides the row.
			updateCodemonDetails(mCodemon);

			findViewById(R.id.challenge_cancel).setOnClickListener(this);
			findViewById(R.id.challenge_launch).setOnClickListener(this);
			findViewById(R.id.challenge_select_target).setOnClickListener(this);
		}
	}

	protected void openCodemonSelectionActivity() {
		final Intent i = new Intent(this, CodemonListBattleActivity.class);
		i.putExtra("codemon.list.action", "action.select");
		i.putExtra("codemon.list.filter.deadorchallenging", true);
		// Mystery challenges only list Codemon of level 6 or more; otherwise the minimum is 1.
		i.putExtra("codemon.list.filter.minLevel.absolute.int", isDarkCodebox() ? 6 : 1);
		startActivityForResult(i, SELECT_CODEMON);
	}

	private boolean isDarkCodebox() {
		return getIntent().getBooleanExtra(EXTRA_MYSTERY, false);
	}

	private void setTargetPlayer(final String targetPlayer, final long targetPlayerId) {
		mTargetPlayer = targetPlayer;
		mTargetPlayerId = targetPlayerId;

		final TextView tv = (TextView) findViewById(R.id.challenge_open_target);

		tv.setText(getString(R.string.target) + " " + mTargetPlayer);

		final RemoteImageView iv = (RemoteImageView) findViewById(R.id.challenge_target_profile_pic);
		iv.configure(R.drawable.profile_default, R.drawable.profile_default);
		iv.loadURI(UserUtils.createPicUrl(targetPlayerId));
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

				// Friend picker result; it returns early so the base class does not handle it.
				case 8:
					final String targetPlayer = data.getStringExtra("extra.username.string.return");
					final long targetPlayerId = data.getLongExtra("extra.userId.long.return", 0);
					setTargetPlayer(targetPlayer, targetPlayerId);
					return;

				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(final View view) {
		SoundManager.playSound(GameEvent.Select);
		switch (view.getId()) {
			case R.id.codemonScroll:
				openScrollSelectionActivity();
				break;

			case R.id.challenge_cancel:
				finish();
				break;

			case R.id.mainCodemonListLayout:
				openCodemonSelectionActivity();
				break;

			case R.id.challenge_select_target:
				openTargetSelection();
				break;

			case R.id.challenge_launch:
				// Disabled to stop a second submission; onError enables it again.
				view.setEnabled(false);

				// The scroll is applied before the server call; mScrollSelected may be null when
				// none was picked.
				mCodemon.applyScroll(this, mScrollSelected);

				final CodeMonRemoteApi api = ApiFactory.getInstance();

				myProgress = new MyProgressDialog(this, R.string.challenge_create_progress);
				myProgress.show(this);

				final boolean isMystery = getIntent().getBooleanExtra(EXTRA_MYSTERY, false);

				// A positive id selects the id-based call; otherwise the username is sent, which
				// is null when no target was set.
				if (mTargetPlayerId > 0) {
					api.createChallengeOnServer(getBaseContext(), mCodemon, mTargetPlayerId, isMystery, this);
				} else {
					api.createChallengeOnServer(getBaseContext(), mCodemon, mTargetPlayer, isMystery, this);
				}

				break;
			default:
				break;
		}
	}

	private void openTargetSelection() {

		final Intent intent = new Intent(this, FriendSelectionBattleActivity.class);
		intent.putExtra("extra.mode.string", FriendsFragment.Mode.SELECT.toString());
		startActivityForResult(intent, 8);
	}

	@Override
	public void onError(final String message) {

		try {
			// Any exception, for example when the activity is already gone, is ignored.
			myProgress.dismiss();

			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

			findViewById(R.id.challenge_launch).setEnabled(true);
		} catch (final Exception e) {
			/* Ignore */
		}
	}

	@Override
	public void onChallengeCreated(final String challengeId) {
		try {
			SoundManager.playSound(GameEvent.OpeningBattle);

			GoogleAnalyticsTracker.getInstance().trackEvent("challenge", "created",
					(mTargetPlayer != null && mTargetPlayer.length() > 0) ? "direct" : "global", 1);
			myProgress.dismiss();

			final boolean isMystery = getIntent().getBooleanExtra(EXTRA_MYSTERY, false);

			// Records the challenge id, target and mystery flag on the Codemon before finishing,
			// so the caller gets RESULT_OK.
			mCodemon.setChallengeDetails(this, challengeId, mTargetPlayer, mTargetPlayerId, isMystery);

			setResult(RESULT_OK);
			finish();
		} catch (final Exception e) {
			/* Ignore */
		}
	}

	/**
	 * Only creation and error callbacks matter on this screen.
	 */
	@Override
	public void onChallengeCanceled() {
		// Ignore
	}

	@Override
	public void onChallengedCompleted(final BattleInfo info) {
		// Ignore
	}

	@Override
	public void onChallengeRetrievalCompleted(final BattleInfo info) {
		// Ignore
	}

	@Override
	protected void updateCodemonDetails(final Codemon theCodemon) {
		final View root = findViewById(R.id.mainCodemonListLayout);
		if (theCodemon == null) {
			root.setVisibility(View.GONE);
		} else {
			root.setVisibility(View.VISIBLE);
			root.setOnClickListener(this);

			final CodemonAdapter.CodemonListViewHolder holder = new CodemonAdapter.CodemonListViewHolder(root);
			holder.setValues(theCodemon);

			findViewById(R.id.challenge_launch).setEnabled(true);
		}
	}
}
