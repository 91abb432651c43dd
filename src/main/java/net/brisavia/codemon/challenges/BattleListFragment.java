/*
 * Base fragment for a server-backed list of online challenges; a subclass supplies the adapter and
 * the empty-list message. onViewCreated wires the ServerListHandler to the adapter, and every
 * onResume and every refresh menu press reloads both. Adapter callbacks stop the refresh indicator
 * and hand the result, an error or a locked-arena state to the list handler. Tapping a row opens
 * AcceptChallengeActivity with that challenge, and tapping a player icon opens that player's
 * profile.
 */
package net.brisavia.codemon.challenges;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.challenges.adapters.ChallengesAdapterListener;
import net.brisavia.codemon.challenges.adapters.OnlineChallengesAdapter;
import net.brisavia.codemon.players.OtherProfileActivity;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.ServerListHandler;

public abstract class BattleListFragment extends CodemonBaseFragment implements
        AdapterView.OnItemClickListener, ChallengesAdapterListener {
    private ServerListHandler mListOnline;
    private OnlineChallengesAdapter mOnlineAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onViewCreated, so the handler and adapter already exist when the
        // list reloads.
        reload();
    }

    /**
     * The list handler is reset before the adapter starts fetching.
     */
    private void reload() {
        mListOnline.onReload();
        mOnlineAdapter.reload();
    }

    private void loadChallenges() {
        mListOnline = (ServerListHandler) findViewById(R.id.list);
        mOnlineAdapter = createAdapter();
        mListOnline.setAdapter(mOnlineAdapter);
        mListOnline.setOnItemClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        loadChallenges();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        SoundManager.playSound(GameEvent.Select);

        if (item.getItemId() == R.id.menu_refresh_list) {
            reload();
            // The refresh indicator is turned on here and turned off by onListRetrieved, onError
            // or onArenaLocked.
            displayRefreshing(true);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.refresh, menu);

        // When the menu is rebuilt during a refresh, the refresh animation is started again on the
        // new menu.
        if (isRefreshing()) {
            startRefreshingAnimation(menu);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SoundManager.playSound(GameEvent.Select);
        Intent i = new Intent(getContext(), AcceptChallengeActivity.class);
        // The adapter's item is passed as the serialized challenge that AcceptChallengeActivity
        // reads in onStart.
        i.putExtra(AcceptChallengeActivity.EXTRA_CHALLENGE, mOnlineAdapter.getItem(position));
        startActivity(i);
    }

    @Override
    public void onPlayerIconClicked(int position, String userName, long userId) {
        SoundManager.playSound(GameEvent.Select);
        Intent i = new Intent(getContext(), OtherProfileActivity.class);
        i.putExtra("intent.extra.username", userName);
        i.putExtra("intent.extra.userid.long", userId);
        startActivity(i);
    }

    @Override
    public void onListRetrieved(int count) {
        try {
            displayRefreshing(false);
            // The subclass's empty-list message is set again on each retrieval, replacing the
            // locked-arena message if one was set earlier.
            mListOnline.setEmptyListMessages(getEmptyListMessage(), null, 0, null);
            mListOnline.onNetworkOperationCompleted(count);
        } catch (Exception e) {
        }
    }

    @Override
    public void onError(String message) {
        displayRefreshing(false);
        mListOnline.onError(message);
    }

    /** Called when the online arena is locked */
    @Override
    public final void onArenaLocked() {
        // A locked arena shows its own message and the disabled arena image, and the list reports
        // zero items.
        mListOnline.setEmptyListMessages(getString(R.string.locked_arena_message), null,
                R.drawable.codiseum_disabled, null);
        displayRefreshing(false);
        mListOnline.onNetworkOperationCompleted(0);
    }

    protected abstract OnlineChallengesAdapter createAdapter();

    protected abstract String getEmptyListMessage();
}
