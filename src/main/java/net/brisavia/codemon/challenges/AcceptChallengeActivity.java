/*
 * Shows an incoming challenge taken from the launching intent and lets the player answer it with
 * one of their own codemon. onStart reads the challenge and fills the challenger panel, and
 * onResume then opens the codemon picker while no codemon is chosen. The Accept button stays
 * disabled until updateCodemonDetails gets a non-null codemon. Accept applies the chosen scroll
 * and sends the challenge through the remote API; the result comes back through the
 * ChallengeListener callbacks, where onError re-enables Accept and onChallengedCompleted books
 * analytics, credits and tutorial progress before opening the result screen. mCodemon,
 * mScrollSelected and mShouldFinish are inherited state.
 */
package net.brisavia.codemon.challenges;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.tapjoy.TapjoyConnect;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.CodemonAdapter;
import net.brisavia.codemon.CodemonListFragment;
import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.BattlesApi;
import net.brisavia.codemon.api.CodeMonRemoteApi;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.game.Challenge;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.info.BattleInfo;
import net.brisavia.codemon.quest.TutorialQuest;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.RemoteImageView;
import net.brisavia.codemon.ui.dialogs.MyProgressDialog;
import net.brisavia.codemon.util.UserUtils;

public class AcceptChallengeActivity extends ManageChallengeActivity implements View.OnClickListener,
        BattlesApi.ChallengeListener {
    /**
     * Key for the serialized Challenge that onStart reads from the intent.
     */
    public static final String EXTRA_CHALLENGE = "extra.challenge";
    public static final String EXTRA_CHALLENGE_ID = "extra.challenge.id.local";

    /**
     * Set in onStart, which runs before onResume, so it is in place when onResume opens the picker
     * that reads the challenger's level.
     */
    private Challenge mChallenge;
    /**
     * A new dialog is made on each Accept click; onError or onChallengedCompleted dismisses it.
     */
    private MyProgressDialog myProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accept_challenge);

        // With no codemon chosen, the first onResume opens the codemon picker.
        mCodemon = null;
        updateScrollDisplay(null);

        findViewById(R.id.challenge_accept).setOnClickListener(this);
        findViewById(R.id.challenge_cancel).setOnClickListener(this);
        // Stays disabled until updateCodemonDetails gets a codemon, so a challenge can't be sent
        // without one.
        findViewById(R.id.challenge_accept).setEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        mChallenge = (Challenge) getIntent().getSerializableExtra(EXTRA_CHALLENGE);
        setChallengerDetails(mChallenge, findViewById(R.id.challengerLayout));
    }

    @Override
    protected SoundManager.BGMusic getBgMusic() {
        return SoundManager.BGMusic.Codiseum;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // mShouldFinish is inherited; when it is set, nothing is opened or refreshed here.
        if (!mShouldFinish) {
            // No codemon yet opens the picker; otherwise the challengee panel is redrawn with the
            // current choice.
            if (mCodemon == null) {
                openCodemonSelectionActivity();
            } else {
                updateCodemonDetails(mCodemon);
            }
        }
    }

    /**
     * For a mystery challenge only the name and image are hidden; the level, the epic styling and
     * the owner still come from the real challenger codemon.
     */
    private void setChallengerDetails(Challenge challenge, View view) {
        final Codemon codemon = challenge.getChallenger();
        final TextView codemonName = (TextView) view.findViewById(R.id.codemonName);

        if (challenge.isMystery()) {
            codemonName.setText(R.string.unknown_codemon_name);
            ((ImageView) view.findViewById(R.id.codemonImage)).setImageResource(R.drawable.mistery_battle);
        } else {
            codemonName.setText(codemon.getName());
            ((ImageView) view.findViewById(R.id.codemonImage)).setImageBitmap(codemon.getImageBitmap());
        }
        ((TextView) view.findViewById(R.id.codemonLevel)).setText("Level: " + codemon.getLevel());

        // Epic codemon get a gold name and the epic background, and all others get black on the
        // plain button background, so a reused view never keeps the wrong style.
        if (codemon.isEpic()) {
            codemonName.setTextColor(getResources().getColor(R.color.gold));
            view.setBackgroundResource(R.drawable.background_epic);
        } else {
            codemonName.setTextColor(getResources().getColor(R.color.black));
            view.setBackgroundResource(R.drawable.button_background);
        }

        // In kid-safe mode the owner's name and profile picture are hidden rather than filled in.
        if (Application.getKidSafe()) {
            findViewById(R.id.targetProfilePic).setVisibility(View.INVISIBLE);
            findViewById(R.id.targetName).setVisibility(View.INVISIBLE);
        } else {
            String targetPlayer = codemon.getOwner();

            ((TextView) view.findViewById(R.id.targetName)).setText(targetPlayer);
            RemoteImageView iv = (RemoteImageView) findViewById(R.id.targetProfilePic);
            // The default profile drawable is passed for both states and stays visible until the
            // remote picture loads.
            iv.configure(R.drawable.profile_default, R.drawable.profile_default);
            iv.loadURI(UserUtils.createPicUrl(codemon.getOwnerId()));
        }
    }

    @Override
    public void onClick(View view) {
        SoundManager.playSound(GameEvent.Select);

        // The challengee panel gets this listener in setDetailsAsInChallenge, so tapping it
        // reopens the picker to change the codemon.
        switch (view.getId()) {
        case R.id.challengeeLayout:
            openCodemonSelectionActivity();
            break;
        case R.id.codemonScroll:
            openScrollSelectionActivity();
            break;
        case R.id.challenge_accept: {
            // Disabling Accept stops repeat submissions while the request is pending; onError
            // enables it again.
            view.setEnabled(false);
            myProgress = new MyProgressDialog(this, R.string.battle_creation_progress);
            myProgress.show(this);

            final CodeMonRemoteApi api = ApiFactory.getInstance();
            // The selected scroll is applied to the codemon before the request, so the codemon
            // sent carries it.
            mCodemon.applyScroll(this, mScrollSelected);
            api.acceptChallenge(mChallenge, mCodemon, this);
            break;
        }
        case R.id.challenge_cancel:
            finish();
            break;
        default:
            break;
        }
    }

    protected void openCodemonSelectionActivity() {
        // Saved search parameters are cleared before each picker launch and again in onDestroy, so
        // the picker starts without leftover filters.
        CodemonListFragment.resetSearchSaveParams(getBaseContext());

        Intent i = new Intent(this, CodemonListBattleActivity.class);
        i.putExtra("codemon.list.action", "action.select");
        // The challenger's level goes to the picker as a level filter.
        i.putExtra("codemon.list.filter.level", mChallenge.getChallenger().getLevel());
        startActivityForResult(i, SELECT_CODEMON);
    }

    /**
     * Shows the server message, closes the progress dialog if it is still open and lets the player
     * press Accept again.
     */
    @Override
    public void onError(String message) {
        try {
            Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
            if (myProgress != null && myProgress.isShowing()) {
                myProgress.dismiss();
            }
            findViewById(R.id.challenge_accept).setEnabled(true);
        } catch (NullPointerException e) {
        }
    }

    /**
     * This screen only accepts challenges, so the create, cancel and retrieval callbacks do
     * nothing.
     */
    @Override
    public void onChallengeCreated(String challengeId) {
    }

    @Override
    public void onChallengeCanceled() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CodemonListFragment.resetSearchSaveParams(getBaseContext());
    }

    @Override
    public void onChallengedCompleted(BattleInfo info) {
        // The fight counts as against codebot only when the challenger's owner name equals
        // "codebot"; any other owner is logged as "player".
        final boolean isAgainstCodebot = info.getChallengerInfo().getOwner().equals("codebot");
        GoogleAnalyticsTracker.getInstance().trackEvent("challenge", //
                "accepted", //
                isAgainstCodebot ? "codebot" : "player", //
                1);

        // Closes the dialog shown by the Accept click before the result is applied.
        myProgress.dismiss();
        mCodemon.applyBatlleResult(this, info, 1);

        LoggedInUser user = ApiFactory.getInstance().getLoggedInUser();
        user.addChallenge(LoggedInUser.ACCEPTED_CHALLENGE, info);
        // The winner is credited getCredits and the loser getLoserCredits, so a loss still gives
        // credits.
        if (info.didIwin()) {
            user.addCredits(info.getCredits());
        } else {
            user.addCredits(info.getLoserCredits());
        }

        new TutorialQuest(TutorialQuest.TutorialQuestAction.Accept_Challenge, this).resolve();
        TapjoyConnect.getTapjoyConnectInstance().actionComplete( //
                "YOUR_TAPJOY_ACTION_ID");

        // The result screen gets the full BattleInfo under "challenge.object".
        Intent i = new Intent(this, ChallengeResultActivity.class);
        i.putExtra("challenge.object", info);
        startActivity(i);

        // Finishing takes this screen off the back stack, so Back from the result doesn't return
        // to an already accepted challenge.
        finish();
    }

    @Override
    public void onChallengeRetrievalCompleted(BattleInfo info) {
    }

    /**
     * Fills the panel through a list view holder and makes the whole panel clickable, which sends
     * taps to onClick as challengeeLayout.
     */
    private void setDetailsAsInChallenge(Codemon codemon, int rootLayout, boolean isMine) {
        final View root = findViewById(rootLayout);
        final CodemonAdapter.CodemonListViewHolder holder = new CodemonAdapter.CodemonListViewHolder(root);

        holder.setValues(codemon);
        root.setOnClickListener(this);
    }

    @Override
    protected void updateCodemonDetails(Codemon codemon) {
        setDetailsAsInChallenge(codemon, R.id.challengeeLayout, true);
        // Only a real codemon enables Accept.
        if (codemon != null) {
            findViewById(R.id.challenge_accept).setEnabled(true);
        }
    }
}
