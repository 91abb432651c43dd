/*
 * Shows the inbox list and the actions for each message. On view creation it builds an
 * InboxAdapter, which starts loading at once, and registers itself as that adapter's
 * NetworkedAdapterListener. Load results therefore stop the refresh indicator and reach the
 * ServerListHandler. Tapping a row opens a QuickAction menu, and the choice plus the tapped
 * position go to onQuickActionSelected to reply, delete after confirmation, or open the sender's
 * profile. The options menu offers composing a new message and a manual refresh.
 */
package net.brisavia.codemon.messaging;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.game.Message;
import net.brisavia.codemon.players.OtherProfileActivity;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.ActionItem;
import net.brisavia.codemon.ui.NetworkedAdapterListener;
import net.brisavia.codemon.ui.QuickAction;
import net.brisavia.codemon.ui.QuickActionListener;
import net.brisavia.codemon.ui.ServerListHandler;
import net.brisavia.codemon.ui.dialogs.MyProgressDialog;
import net.brisavia.codemon.ui.dialogs.TextWithOkCancelDialog;

public class InboxFragment extends CodemonBaseFragment implements
        AdapterView.OnItemClickListener, NetworkedAdapterListener {

    /**
     * Ids for the quick-action items; onQuickActionSelected switches on these same values.
     */
    private static final int MENU_REPLY = 0;
    private static final int MENU_DELETE = 1;
    private static final int MENU_PROFILE = 2;

    private ServerListHandler mList;
    private QuickAction mQuickActionMenu;
    private InboxAdapter mAdapter;
    private MyProgressDialog mProgressDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the inbox menu items do not appear.
        setHasOptionsMenu(true);
        mList = (ServerListHandler) findViewById(R.id.list);
        mAdapter = new InboxAdapter(getContext(), this);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.inbox, menu);
        // The menu can be rebuilt while a load is running, as the delete path does by invalidating
        // it, so the refresh animation is restarted on the new menu.
        if (isRefreshing()) {
            startRefreshingAnimation(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The compose item is handled entirely here. Refresh and any other item also go to the
        // base class, and its result is returned.
        boolean keep = true;
        SoundManager.playSound(GameEvent.Select);
        if (item.getItemId() == R.id.menu_inbox_message) {
            startActivity(new Intent(getContext(), SendMessageActivity.class));
        } else {
            if (item.getItemId() == R.id.menu_refresh_list) {
                // Clears the rows and starts a new fetch. The list handler and the indicator stay
                // in loading state until onNetworkOperationCompleted or onError arrives.
                mAdapter.reload(true);
                mList.onReload();
                displayRefreshing(true);
            }
            keep = super.onOptionsItemSelected(item);
        }
        return keep;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the stored unread count to zero each time the inbox becomes visible; commit
        // writes the change synchronously.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        e.putInt(InboxActivity.PREF_NUM_UNREAD, 0);
        e.commit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            final int totalPosition, long id) {
        SoundManager.playSound(GameEvent.Select);
        // A new menu is built on each tap, and the field keeps it so that the anonymous listener
        // can dismiss it.
        mQuickActionMenu = new QuickAction(view, new QuickActionListener() {

            @Override
            public void onQuickActionSelected(ActionItem actionItem) {
                mQuickActionMenu.dismiss();
                // The captured final position tells the handler which message the menu belongs to.
                InboxFragment.this.onQuickActionSelected(actionItem, totalPosition);
            }
        });

        onCreateQuickActionMenu(mQuickActionMenu, totalPosition);
        mQuickActionMenu.show();
    }

    /**
     * totalPosition is ignored, so every message gets the same three items.
     */
    private void onCreateQuickActionMenu(QuickAction menu, int totalPosition) {
        menu.addActionItem(MENU_REPLY, getString(R.string.menu_inbox_reply), getDrawable(R.drawable.ic_menu_reply));
        menu.addActionItem(MENU_DELETE, getString(R.string.menu_inbox_delete), getDrawable(R.drawable.ic_menu_delete));
        menu.addActionItem(MENU_PROFILE, getString(R.string.menu_view_profile), getDrawable(R.drawable.ic_menu_profile));
    }

    private Drawable getDrawable(int id) {
        return getContext().getResources().getDrawable(id);
    }

    protected void onQuickActionSelected(ActionItem actionItem, int totalPosition) {
        SoundManager.playSound(GameEvent.Select);
        String senderUsername = null;
        long senderUserId = 0;
        Intent i = null;
        // Ids other than the three constants fall through and do nothing.
        switch (actionItem.getId()) {
            case MENU_REPLY:
                senderUsername = mAdapter.getItem(totalPosition).getSender();
                senderUserId = mAdapter.getItem(totalPosition).getSenderId();
                i = new Intent(getContext(), SendMessageActivity.class);
                i.putExtra(SendMessageActivity.EXTRA_RCPT_USERNAME, senderUsername);
                i.putExtra(SendMessageActivity.EXTRA_RCPT_ID, senderUserId);
                startActivity(i);
                break;
            case MENU_DELETE:
                askForDeleteConfirmation(totalPosition);
                break;
            case MENU_PROFILE:
                senderUsername = mAdapter.getItem(totalPosition).getSender();
                senderUserId = mAdapter.getItem(totalPosition).getSenderId();
                i = new Intent(getContext(), OtherProfileActivity.class);
                // These extras use literal keys that have to match the ones OtherProfileActivity
                // reads.
                i.putExtra("intent.extra.username", senderUsername);
                i.putExtra("intent.extra.userid.long", senderUserId);
                startActivity(i);
                break;
        }
    }

    private void askForDeleteConfirmation(final int totalPosition) {
        TextWithOkCancelDialog dialog = new TextWithOkCancelDialog(getCodemonActivity(), R.string.inbox_delete_message_title, R.string.inbox_delete_message_text, R.string.yes, R.string.no,
                new TextWithOkCancelDialog.OnOkClickListener() {
            @Override
            public void onOkClick() {
                // Deletion runs only after the user confirms; cancelling leaves the message as it
                // is.
                onDeleteMessageSelected(totalPosition);
            }

            @Override
            public void onCancelClick() { // nothing
            }
        });
        dialog.show(this);
    }

    protected void onDeleteMessageSelected(int totalPosition) {
        // The position is resolved against the adapter's list at the moment of confirmation.
        Message message = mAdapter.getItem(totalPosition);
        mProgressDialog = new MyProgressDialog(getCodemonActivity(), R.string.inbox_delete_progress);
        mProgressDialog.show(this);
        // On success it shows the refresh indicator, rebuilds the options menu so the animation
        // appears, and reloads the list. On failure it only dismisses the progress dialog and
        // shows the error as a toast.
        message.delete(new Message.DeleteListener() {

            @Override
            public void onMessageDeleted(Message item) {
                displayRefreshing(true);
                getActivity().supportInvalidateOptionsMenu();
                mAdapter.reload(true);
                mProgressDialog.dismiss();
            }

            @Override
            public void onError(String msg) {
                mProgressDialog.dismiss();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onNetworkOperationCompleted(int size) {
        // Called by the adapter once a fetch succeeds; it stops the indicator and passes the row
        // count on to the list handler.
        displayRefreshing(false);
        mList.onNetworkOperationCompleted(size);
    }

    @Override
    public void onError(String message) {
        // Called by the adapter on a failed fetch; it stops the indicator and hands the message to
        // the list handler.
        displayRefreshing(false);
        mList.onError(message);
    }

}
