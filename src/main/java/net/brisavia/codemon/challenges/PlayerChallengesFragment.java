/*
 * Shows the player's challenges and codebox slots in one list, filled by PlayerChallengesAdapter
 * from local data on every resume and from the server when refresh is chosen or a network error is
 * retried. Tapping a row branches on what it holds: an empty slot opens OpenChallengeActivity
 * (normal or mystery) or offers a slot purchase, an open challenge asks to be cancelled, and any
 * other challenge is finalized and its BattleInfo shown in ChallengeResultActivity. The adapter,
 * Challenge and the dialogs report back through the listener methods here, which dismiss the
 * shared progress dialog, reset the refresh indicator and reload the list. The adapter and list
 * exist only after loadChallenges has run from onResume, so the click, menu and callback handlers
 * depend on that first resume.
 */
package net.brisavia.codemon.challenges;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import net.brisavia.codemon.CodemonDetailActivity;
import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.api.RemoteLoggedInUserInfo;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.challenges.adapters.ChallengesAdapterListener;
import net.brisavia.codemon.challenges.adapters.PlayerChallengesAdapter;
import net.brisavia.codemon.game.Challenge;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.SlotType;
import net.brisavia.codemon.game.info.BattleInfo;
import net.brisavia.codemon.help.HelpTopic;
import net.brisavia.codemon.players.OtherProfileActivity;
import net.brisavia.codemon.shops.dialogs.BuyCodebucksDialog;
import net.brisavia.codemon.shops.dialogs.BuySlotsDialog;
import net.brisavia.codemon.shops.dialogs.DarkCodeboxPurchasedDialog;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.tutorial.Tutorial;
import net.brisavia.codemon.tutorial.TutorialInfo;
import net.brisavia.codemon.ui.ServerListHandler;
import net.brisavia.codemon.ui.dialogs.HelpDialog;
import net.brisavia.codemon.ui.dialogs.MyProgressDialog;
import net.brisavia.codemon.ui.dialogs.TextWithOkCancelDialog;
import net.brisavia.codemon.ui.dialogs.TextWithOkDialog;
import net.brisavia.codemon.util.NotificationUtils;

public class PlayerChallengesFragment extends CodemonBaseFragment implements
        AdapterView.OnItemClickListener, PlayerChallengesAdapter.CounterListener, ChallengesAdapterListener,
        Challenge.ChallengeRetrievalListener, Challenge.ChallengeCancelListener, BuySlotsDialog.CreditsListener,
        AdapterView.OnItemLongClickListener, TextWithOkCancelDialog.OnOkClickListener {

    /**
     * Rebuilt on every resume by loadChallenges and null before the first one, so the menu and
     * callback methods that use it rely on onResume having run.
     */
    private PlayerChallengesAdapter mAdapter;

    private ServerListHandler mList;

    /**
     * Shared by challenge retrieval and cancellation; each new operation replaces it, so only the
     * latest dialog can be dismissed through this field.
     */
    private MyProgressDialog myProgress;

    @Override
    protected int getLayoutResId() {
        return R.layout.list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Creates a new adapter and rewires the list on each call, then shows cached local rows at
     * once and passes their count to the list handler, so the screen reflects local data before
     * any server call finishes.
     */
    private void loadChallenges() {
        mList = (ServerListHandler) findViewById(R.id.list);
        mAdapter = new PlayerChallengesAdapter(getActivity(), this);
        mAdapter.setOnResolvedCounterListener(this);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mList.setOnItemLongClickListener(this);
        mAdapter.reloadFromLocal();
        mList.onNetworkOperationCompleted(mAdapter.getCount());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        SoundManager.playSound(GameEvent.Select);
        // The refresh indicator turned on here is turned off by onListRetrieved,
        // onResolvedCounterReceived or onError, whichever the server load triggers.
        if (item.getItemId() == R.id.menu_refresh_list) {
            mAdapter.loadChallengesFromServer();
            displayRefreshing(true);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.refresh, menu);
        // When the menu is rebuilt while a load is still running, the animation is restarted so
        // the indicator does not vanish early.
        if (isRefreshing()) {
            startRefreshingAnimation(menu);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made on other screens, such as a newly opened
        // challenge or bought slots.
        loadChallenges();
        // Dismiss notifications for challenges
        NotificationUtils.clearChallengeNotifications(getContext());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        SoundManager.playSound(GameEvent.Select);
        Challenge challenge = mAdapter.getItem(position);
        // A null item means the row is an empty codebox slot rather than a challenge;
        // isNormalCodebox then tells a normal slot from a dark (mystery) one.
        if (challenge == null) {
            if (mAdapter.isNormalCodebox(position)) {
                if (mAdapter.hasNormalSlots()) {
                    Intent i = new Intent(getContext(),
                            OpenChallengeActivity.class);
                    getActivity().startActivity(i);
                } else {
                    BuySlotsDialog dialog = new BuySlotsDialog(
                            getCodemonActivity(), SlotType.CodemonBattle, this);
                    dialog.show(this);
                }
            } else {
                if (mAdapter.hasMysterySlots()) {
                    Intent i = new Intent(getContext(),
                            OpenChallengeActivity.class);
                    // This flag makes OpenChallengeActivity open a mystery challenge instead of a
                    // normal one.
                    i.putExtra("extra.mystery.codebox.boolean",
                            true);
                    getActivity().startActivity(i);
                } else {
                    checkToBuyDarCodebox();
                }
            }

        } else {
            if (challenge.isOpen()) {
                askForCancelChallenge(challenge);
            } else {

                retrieveChallengeInfo(challenge);
            }
        }
    }

    /**
     * With a normal slot still free, offers to buy a mystery battle slot; otherwise explains the
     * failure, choosing the message by comparing counts: 3 codeboxes of which 3 are mystery gives
     * the "all dark" text, 3 with 1 mystery gives the "all used" text.
     */
    private void checkToBuyDarCodebox() {
        if (mAdapter.hasNormalSlots()) {
            BuySlotsDialog dialog = new BuySlotsDialog(getCodemonActivity(),
                    SlotType.CodemonMysteryBattle, this);
            dialog.show(this);
        } else {
            LoggedInUser user = ApiFactory.getInstance().getLoggedInUser();

            if (user.getTotalCodeboxes() == user.getNumMysteryCodeboxes()) {
                TextWithOkDialog dialog = new TextWithOkDialog(
                        getCodemonActivity());
                dialog.setTitle(R.string.dark_codebox_error);
                dialog.setMessage(R.string.dark_codebox_all_codeboxes_are_dark);
                dialog.show(this);
            } else {
                TextWithOkDialog dialog = new TextWithOkDialog(
                        getCodemonActivity());
                dialog.setTitle(R.string.dark_codebox_error);
                dialog.setMessage(R.string.dark_codebox_all_codeboxes_used);
                dialog.show(this);
            }

        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // Long press shows help for empty slots and the challenger codemon's details for open
        // challenges; for any other challenge it behaves exactly like a tap.
        Challenge challenge = mAdapter.getItem(position);
        if (challenge == null) {
            if (mAdapter.isNormalCodebox(position)) {
                new HelpDialog(HelpTopic.Codebox, getCodemonActivity())
                        .show(this);
            } else {
                new HelpDialog(HelpTopic.DarkCodebox, getCodemonActivity())
                        .show(this);
            }
        } else {
            if (challenge.isOpen()) {
                SoundManager.playSound(GameEvent.Select);
                Intent i = new Intent(getContext(), CodemonDetailActivity.class);
                i.putExtra("extras.codemon.id.string",
                        challenge.getChallenger().getId());
                startActivity(i);
            } else {
                onItemClick(parent, view, position, id);
            }

        }
        // Returning true marks the long press as consumed, so Android does not also deliver a
        // click for it.
        return true;
    }

    /**
     * The progress dialog stays up until finalizeChallenge answers through onChallengeRetrieved or
     * onError, both of which dismiss it.
     */
    protected void retrieveChallengeInfo(Challenge challenge) {
        myProgress = new MyProgressDialog(getCodemonActivity(),
                R.string.challenges_retrieve_progress);
        myProgress.show(this);
        challenge.finalizeChallenge(this);

    }

    @Override
    public void onChallengeRetrieved(Challenge challenge, BattleInfo info) {
        try {

            // Marked before the result screen is considered, so the tutorial step counts as done
            // even when the fragment is no longer attached.
            TutorialInfo.RETRIEVE_CHALLENGE.markAsCompleted(getContext());
            if (myProgress != null && myProgress.isShowing()) {
                myProgress.dismiss();
            }
            // Once detached or removed, no result screen is started; the battle info is only
            // saved through the context.
            if (!isAdded()) {
                info.save(getContext());
            } else {
                Intent i = new Intent(getContext(),
                        ChallengeResultActivity.class);
                i.putExtra("challenge.object", info);
                startActivity(i);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Nothing happens unless the player confirms; only then is progress shown and cancel called,
     * with the outcome arriving in onChallengeCanceled or onError.
     */
    private void askForCancelChallenge(final Challenge challenge) {
        TextWithOkCancelDialog dialog = new TextWithOkCancelDialog(
                getCodemonActivity(), R.string.challenge_cancel_title,
                R.string.challenge_cancel_text, R.string.yes, R.string.no,
                new TextWithOkCancelDialog.OnOkClickListener() {

                    @Override
                    public void onOkClick() {
                        myProgress = new MyProgressDialog(
                                getCodemonActivity(),
                                R.string.challenge_cancel_progress);
                        myProgress.show(PlayerChallengesFragment.this);
                        challenge.cancel(PlayerChallengesFragment.this);

                    }

                    @Override
                    public void onCancelClick() {
                    }
                });
        dialog.show(this);

    }

    /**
     * The host activity must implement CounterListener; if the cast fails, the exception is caught
     * and the tutorial check below is skipped.
     */
    @Override
    public void onResolvedCounterReceived(int counter) {
        displayRefreshing(false);
        try {
            ((PlayerChallengesAdapter.CounterListener) getActivity())
                    .onResolvedCounterReceived(counter);
            // The retrieval tutorial appears only when at least one challenge is resolved and the
            // tutorial has not been shown yet.
            if (Tutorial.shouldDisplay(getContext(),
                    TutorialInfo.RETRIEVE_CHALLENGE) && counter > 0) {
                Tutorial.show(TutorialInfo.RETRIEVE_CHALLENGE,
                        getCodemonActivity());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPlayerIconClicked(int position, String userName, long userId) {
        Intent i = new Intent(getContext(), OtherProfileActivity.class);
        i.putExtra("intent.extra.username", userName);
        i.putExtra("intent.extra.userid.long", userId);
        startActivity(i);

    }

    /**
     * Ends a server load started by refresh or by the retry dialog, clearing the indicator and
     * passing the row count to the list handler.
     */
    @Override
    public void onListRetrieved(int size) {
        displayRefreshing(false);

        mList.onNetworkOperationCompleted(size);

    }

    /**
     * Shared error path for list loading, retrieval and cancellation: it closes any progress
     * dialog, clears the indicator, then offers a retry whose OK button calls this fragment's
     * onOkClick.
     */
    @Override
    public void onError(String message) {

        try {
            if (myProgress != null && myProgress.isShowing()) {
                myProgress.dismiss();
            }

            displayRefreshing(false);
            mList.onError(message);
            TextWithOkCancelDialog myDialog = new TextWithOkCancelDialog(getCodemonActivity(),
                    this);
            myDialog.setTitle(message);
            myDialog.setMessage(R.string.network_error_retry);
            myDialog.show(null);
        } catch (Exception e) {
        }

    }

    @Override
    public void onChallengeCanceled(Challenge challenge) {
        // myProgress is the dialog created in the confirmation callback just before cancel was
        // called.
        myProgress.dismiss();
        // The challenger codemon is reloaded from local storage so its own state is updated for
        // the cancelled challenge.
        Codemon codemon = Codemon.loadFromProvider(getContext(), challenge
                .getChallenger().getId());
        codemon.onChallengeCanceled();
        try {
            // A NullPointerException while rebuilding the list, for example once the view is gone,
            // is caught and the rebuild skipped.
            loadChallenges();
        } catch (NullPointerException e) {
        }

    }

    /**
     * Opens the codebucks shop when a slot purchase needs more credits, passing the total credits
     * on to it.
     */
    @Override
    public void onMoreCodebucksNeeded(int totalCredits) {
        BuyCodebucksDialog dialog = new BuyCodebucksDialog(
                getCodemonActivity(), totalCredits);
        dialog.show(this);

    }

    @Override
    public void onArenaLocked() {
    }

    @Override
    public void onDismissed() {
        // Refreshes the rows from local data only, without a server call, after a dialog reports
        // being dismissed.
        mAdapter.reloadFromLocal();
    }

    /**
     * OK on the network error dialog retries the server load; the cancel confirmation uses its own
     * anonymous listener, not this method.
     */
    @Override
    public void onOkClick() {
        mAdapter.loadChallengesFromServer();
        displayRefreshing(true);

    }

    @Override
    public void onCancelClick() {
    }

    @Override
    public void onPurchaseCompleted(RemoteLoggedInUserInfo user,
            SlotType slotType) {
        // Only mystery slot purchases get a confirmation dialog; normal slots show up when the
        // list is next reloaded.
        if (slotType == SlotType.CodemonMysteryBattle) {
            new DarkCodeboxPurchasedDialog(getActivity()).show(this);

        }

    }
}
