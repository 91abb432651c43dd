/*
 * Feeds a list view with the current user's messages, fetched through the messaging API. The
 * constructor starts a fetch at once. The API then calls back either onMyMessagesRetrieved or
 * onError. onMyMessagesRetrieved swaps in the new list, refreshes the view and tells the
 * NetworkedAdapterListener how many items arrived. onError forwards the error to that listener.
 * getView binds each message to a recycled or new row and gives unread messages a different
 * background.
 */
package net.brisavia.codemon.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.MessagingApi;
import net.brisavia.codemon.game.Message;
import net.brisavia.codemon.ui.NetworkedAdapterListener;
import net.brisavia.codemon.ui.RemoteImageView;
import net.brisavia.codemon.util.NotificationUtils;
import net.brisavia.codemon.util.UserUtils;

public class InboxAdapter extends BaseAdapter implements MessagingApi.MessageListener {

    /**
     * Each fetch result replaces this list outright rather than adding to it, so it always mirrors
     * the latest server response.
     */
    List<Message> mList;

    private LayoutInflater mInflater;
    private NetworkedAdapterListener mListener;
    private Context mContext;

    public InboxAdapter(Context context, NetworkedAdapterListener listener) {
        mContext = context;
        mList = new ArrayList<Message>();
        mInflater = LayoutInflater.from(context);
        mListener = listener;
        // The fetch starts inside the constructor, so the listener passed in must already be able
        // to receive callbacks.
        reload(true);
    }

    public void reload(boolean andClear) {
        if (andClear) {
            mList.clear();
            // Invalidating tells the list that the old rows are gone, so it shows nothing until
            // the fetch returns.
            notifyDataSetInvalidated();
        }
        ApiFactory.getInstance().getMyMessages(this);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Message getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a message across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.inbox_list_item, null);
            // The typeface is applied only to freshly inflated rows; recycled rows already have
            // it.
            Application.setTypefaceToAllTextViews(view);
        }
        Message m = getItem(position);
        if (m.isUnread()) {
            view.findViewById(R.id.mainCodemonLayout).setBackgroundResource(R.drawable.button_background);
        } else {
            view.findViewById(R.id.mainCodemonLayout).setBackgroundResource(R.drawable.background_read);
        }
        RemoteImageView iv = (RemoteImageView) view.findViewById(R.id.messageSenderProfilePic);
        iv.configure(R.drawable.profile_default, R.drawable.profile_default);
        TextView sender = (TextView) view.findViewById(R.id.messageSenderUsername);
        TextView content = (TextView) view.findViewById(R.id.messageBody);
        TextView timestamp = (TextView) view.findViewById(R.id.messageTimestamp);

        iv.loadURI(UserUtils.createPicUrl(m.getSenderId()));
        sender.setText(m.getSender());
        content.setText(m.getContent());
        String formattedDate = DateFormat.getDateTimeInstance().format(m.getTimestamp());
        timestamp.setText(formattedDate);

        return view;
    }

    @Override
    public void onMyMessagesRetrieved(List<Message> messages) {
        // The list is replaced first so that getCount and the size passed to the listener both
        // reflect the new data. Message notifications are then cleared.
        mList = messages;
        notifyDataSetChanged();
        mListener.onNetworkOperationCompleted(mList.size());
        NotificationUtils.clearMessageNotifications(mContext);
    }

    @Override
    public void onError(String message) {
        mListener.onError(message);
    }

    @Override
    public void onMessageSent() {
        // Not used here
    }

    @Override
    public void onMessageDeleted(String messageId) {
        // Not used here
    }

}
