/*
 * Base for messages that delete themselves through the messaging API while acting as that API's
 * own callback. delete stores the caller's listener and starts the request; the API's deletion and
 * error callbacks are then forwarded to that listener, and the send and retrieval callbacks do
 * nothing.
 */
package net.brisavia.codemon.game;

import java.util.List;

import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.MessagingApi;

public abstract class MessageImpl implements Message, MessagingApi.MessageListener {

    private DeleteListener mListener;

    @Override
    public void delete(DeleteListener listener) {
        // Set before the request so a callback that arrives at once still finds it; a second
        // delete replaces the first listener.
        mListener = listener;

        ApiFactory.getInstance().deleteMessage(getId(), this);
    }

    @Override
    public void onMessageSent() {

    }

    @Override
    public void onMessageDeleted(String id) {

        // The id passed back by the API is not checked; the listener receives this message.
        if (mListener != null) {
            mListener.onMessageDeleted(this);
        }
    }

    @Override
    public void onMyMessagesRetrieved(List<Message> messages) {

    }

    @Override
    public void onError(String errorCode) {
        if (mListener != null) {
            mListener.onError(errorCode);
        }
    }
}
